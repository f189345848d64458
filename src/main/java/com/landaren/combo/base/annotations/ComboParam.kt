/*
 * Tags a function parameter with an optional name string, stored in class files but not in runtime
 * reflection.
 */
package com.landaren.combo.base.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.BINARY)
annotation class ComboParam(
        val paramName: String = ""
)
