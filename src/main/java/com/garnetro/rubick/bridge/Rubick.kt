/*
 * Keeps the Application passed to init for code in this module.
 */
package com.garnetro.rubick.bridge

import android.app.Application

object Rubick {
    /**
     * Reading this before init is called throws UninitializedPropertyAccessException.
     */
    internal lateinit var app: Application

    fun init(application: Application) {
        app = application
    }
}
