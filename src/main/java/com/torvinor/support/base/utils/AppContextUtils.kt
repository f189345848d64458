/*
 * Keeps one process-wide Context and returns its application context, or null until setAppContext
 * is called.
 */
package com.torvinor.support.base.utils

import android.content.Context

object AppContextUtils {

    private var context: Context? = null

    /**
     * 设置APP context
     */
    fun setAppContext(context: Context) {
        this.context = context
    }

    fun getAppContext(): Context? {
        return context?.applicationContext
    }
}
