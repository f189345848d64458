/*
 * Abstract dialog that, on Android 13 and later, registers a default-priority back-invoked
 * callback each time it starts and removes it when it stops. Each back gesture is passed to the
 * subclass's onBackInvoked. Because registration follows onStart and onStop, which run as the
 * dialog is shown and dismissed, the callback is active only while the dialog is visible.
 */
package com.torvinor.support.base

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Android 13 返回手势API:onBackInvoked()监听
 */
abstract class BaseLifeCyleDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Holds the callback that was registered most recently; it stays null below Android 13.
     */
    @JvmField
    var backCallback: OnBackInvokedCallback? = null

    public override fun onStart() {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        super.onStart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val onBackInvokedCallback = object : OnBackInvokedCallback {
                // The callback has its own director field, separate from the companion's, and it
                // checks index 0 before forwarding the gesture.
                var m__m: RuntimeDirector? = null

                override fun onBackInvoked() {
                    m__m?.takeIf { it.isRedirect(0) }?.let {
                        it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                        return
                    }
                    this@BaseLifeCyleDialog.onBackInvoked()
                    LogUtils.i("onBackInvoked in Dialog")
                }
            }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                onBackInvokedCallback)
            // Each onStart creates a new callback and overwrites this field, and onStop removes
            // only the one held here. Starts and stops must therefore alternate so that no
            // callback stays registered after a stop.
            backCallback = onBackInvokedCallback
        }
    }

    public override fun onStop() {
        m__m?.takeIf { it.isRedirect(1) }?.let {
            it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback?.apply {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(this)
            }
        }
        super.onStop()
    }

    /**
     * Runs on every back gesture while the dialog is shown on Android 13 and later, before the log
     * line is written.
     */
    abstract fun onBackInvoked()

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
