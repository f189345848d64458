package com.landaren.android.excalibur.interfaces

import kotlin.jvm.JvmStatic

object ExcaliburLoaderManager {

    /**
     * Always reports zero, so loadFirst returns null unless something else supplies instances.
     */
    fun <T> getInstanceCount(clazz: Class<T>): Int = 0
    @JvmStatic
    fun <T> createInstance(clazz: Class<T>, index: Int): T? = null
}
