/*
 * Contract for a bridge that is set up from an Activity, forwards string messages and returns an
 * Activity.
 */
package com.landaren.combo.bridge

import android.app.Activity

interface ITransferBridge {
    fun init(activity: Activity)
    fun sendMessage(gameObject: String, funcName: String, message: String)
    fun currentActivity(): Activity
}
