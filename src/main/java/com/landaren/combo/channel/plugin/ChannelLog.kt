package com.landaren.combo.channel.plugin

import android.util.Log

/**
 * Logger of the channel plugins; each level writes only when its switch is on (the platform copies
 * the switches from ComboLog at init).
 */
object ChannelLog {

    private const val TAG = "TorviNor-Channel"

    @JvmField
    var allowD = false
    @JvmField
    var allowE = true
    @JvmField
    var allowI = true
    @JvmField
    var allowV = false
    @JvmField
    var allowW = true
    @JvmField
    var allowWtf = true

    @JvmStatic
    fun d(msg: String) {
        if (allowD) Log.d(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        if (allowE) Log.e(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        if (allowI) Log.i(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String, tr: Throwable? = null) {
        if (allowW) Log.w(TAG, msg, tr)
    }
}
