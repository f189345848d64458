/*
 * Marks a class with a dispatch path and module name, kept in class files but hidden from runtime
 * reflection.
 */
package com.landaren.combo.base.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ComboDispatcher(
        val dispatchPath: String,
        val moduleName: String
)
