/*
 * Declares watermark enabling, config and game activity registration, plus an asynchronous
 * watermark bitmap request answered through a success or failure callback.
 */
package com.landaren.combo.interf

import android.app.Activity
import android.graphics.Bitmap

interface IWaterMarkModule : IComboModuleInterfaceRoot, IGameLifecycle {

    fun callerSetEnable(enable:String)

    fun callerSetConfig(config:String)

    fun setGameActivity(activity:Activity)

    /**
     * Leaving out timeout passes 30; width and height set the bitmap size requested.
     */
    fun requestWatermarkWithSpecialRation(
        width: Int,
        height: Int,
        timeout: Int = 30,
        callback: WatermarkBitmapCallBack
    )

    interface WatermarkBitmapCallBack {
        fun onSuccess(bitmap: Bitmap)
        fun onFailed(code: Int, message: String)
    }
}
