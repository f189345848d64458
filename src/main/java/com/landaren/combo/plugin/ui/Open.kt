package com.landaren.combo.plugin.ui

/**
 * Marks a class that the compiler's all-open plugin opens, with its members, for subclasses to
 * extend and override.
 */
@Target(AnnotationTarget.CLASS)
annotation class Open
