/*
 * Activity started through a callback URI that relays the share outcome, taken from the URI host,
 * to every listener in ShareListenerWrapper and then closes itself. Success, cancel and error each
 * call their own listener method, and an error also passes an integer code read from the intent
 * extras.
 */
package com.landaren.myssdk.share.callback

import android.app.Activity
import android.os.Bundle

import com.landaren.myssdk.share.utils.LogUtils
import com.landaren.myssdk.share.utils.ShareListenerWrapper

class MysShareCallbackActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data = intent.data
        val urlStr = data?.toString() ?: ""
        LogUtils.d("url -> $urlStr")

        // With no URI there is no host to match, so it finishes without telling any listener.
        if (urlStr.isBlank()) {
            finish();
            return;
        }

        when (data?.host) {
            CALLBACK_SUCCESS -> {
                ShareListenerWrapper.mysShareStatusListenerList.forEach { item ->
                    item.onShareSuccess()
                }
            }
            CALLBACK_CANCEL -> {
                ShareListenerWrapper.mysShareStatusListenerList.forEach { item ->
                    item.onShareCancel()
                }
            }
            CALLBACK_ERROR -> {
                // The error code comes from an intent extra, not from the URI, and is -1 when that
                // extra is absent.
                val shareCode = intent.getIntExtra("share_error_code_intent_key", -1)
                ShareListenerWrapper.mysShareStatusListenerList.forEach { item ->
                    item.onShareError(shareCode)
                }
            }
            // Back and unknown hosts notify no one but still reach finish below.
            CALLBACK_BACK -> {

            }
            else -> {

            }
        }

        finish()


    }

    companion object {
        /**
         * Extra key read by MysShareCallbackReceiver; this activity matches the URI host against
         * the other constants instead.
         */
        const val CALLBACK_KEY = "mys_share_callback_key"
        const val CALLBACK_SUCCESS = "success"
        const val CALLBACK_CANCEL = "cancel"
        const val CALLBACK_ERROR = "error"
        const val CALLBACK_BACK = "back"
    }

}
