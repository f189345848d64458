/*
 * Tags a function with a name string, with the same binary retention as ComboInvoke.
 */
package com.landaren.combo.base.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class ComboInvokeReturn(
        val funcName: String
)
