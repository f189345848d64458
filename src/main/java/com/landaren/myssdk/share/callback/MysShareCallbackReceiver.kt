/*
 * Broadcast receiver that relays a share outcome to every listener held in ShareListenerWrapper.
 * It reads the outcome string from the CALLBACK_KEY extra, compares it with the constants in
 * MysShareCallbackActivity, and calls onShareSuccess, onShareError or onShareCancel on each
 * listener.
 */
package com.landaren.myssdk.share.callback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.landaren.myssdk.share.utils.LogUtils
import com.landaren.myssdk.share.utils.ShareListenerWrapper

class MysShareCallbackReceiver  : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.d("MysShareCallbackReceiver onReceive")
        LogUtils.d("ShareListenerWrapper.mysShareStatusListenerList size : ${ShareListenerWrapper.mysShareStatusListenerList.size}")
        // A missing extra reads as null and an unknown value matches no branch, so in both cases
        // no listener is called.
        if (intent.getStringExtra(MysShareCallbackActivity.CALLBACK_KEY) == MysShareCallbackActivity.CALLBACK_SUCCESS) {
            ShareListenerWrapper.mysShareStatusListenerList.forEach {
                it.onShareSuccess()
            }
        } else if (intent.getStringExtra(MysShareCallbackActivity.CALLBACK_KEY) == MysShareCallbackActivity.CALLBACK_ERROR) {
            // The code is -1 when the broadcast carries no error code extra.
            intent.getIntExtra("share_error_code_intent_key", -1).let { errorCode ->
                ShareListenerWrapper.mysShareStatusListenerList.forEach {
                    it.onShareError(errorCode)
                }
            }
        } else if (intent.getStringExtra(MysShareCallbackActivity.CALLBACK_KEY) == MysShareCallbackActivity.CALLBACK_CANCEL) {
            ShareListenerWrapper.mysShareStatusListenerList.forEach {
                it.onShareCancel()
            }
        }
    }
}
