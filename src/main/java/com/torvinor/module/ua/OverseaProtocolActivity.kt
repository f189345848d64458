/*
 * Full-screen activity that shows an OverseaProtocolLayout and finishes itself when a
 * BroadcastReceiverConst.ACTION_FINISH broadcast arrives. The receiver is registered at the end of
 * onCreateSafe. onDestroy unregisters it only when finishReceiverRegistered shows registration
 * took place.
 */
package com.torvinor.module.ua

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.torvinor.module.ua.constants.BroadcastReceiverConst
import com.torvinor.module.ua.view.OverseaProtocolLayout
import com.torvinor.support.base.BaseUIEventActivity

/**
 * ### 3rd party用户协议弹框
 */
class OverseaProtocolActivity : BaseUIEventActivity() {

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreateSafe and before the layout is created, because a
        // theme affects only views inflated after it.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        super.onCreateSafe(savedInstanceState)
        val view = OverseaProtocolLayout(this)
        setContentView(view)
        registerFinishReceiver()
    }

    /**
     * UserAgreementHandler.hide() closes the agreement page by the broadcast ACTION_FINISH.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    /**
     * Guards onDestroy, because unregisterReceiver throws IllegalArgumentException for a receiver
     * that was never registered.
     */
    private var finishReceiverRegistered = false

    private fun registerFinishReceiver() {
        finishReceiverRegistered = true
        val filter = IntentFilter(BroadcastReceiverConst.ACTION_FINISH)
        // On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching this receiver and finishing the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(finishReceiver, filter)
        }
    }

    override fun onDestroy() {
        if (finishReceiverRegistered) {
            unregisterReceiver(finishReceiver)
        }
        super.onDestroy()
    }
}
