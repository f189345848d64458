/*
 * Base activity that, on Android 13 and later, registers a back-invoked callback at default
 * priority in onCreate, forwards each back gesture to the overridable onBackInvoked, and
 * unregisters the callback in onDestroy. It also clears the ScreenUtils cache on each creation and
 * disables the exit transition whenever the activity finishes. Each method first hands off to the
 * RuntimeDirector in m__m when it reports a redirect for that method's index.
 */
package com.torvinor.support.base

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Android 13, 返回手势API:onBackInvoked()监听
 */
open class BaseLifeCyleActivity : Activity() {
    

    /**
     * Kept so that onDestroy unregisters the same callback that onCreate registered; it stays null
     * below Android 13.
     */
    @JvmField
    var backCallback: OnBackInvokedCallback? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(0, this, savedInstanceState)
            return
        }
        // onCreate runs again when the activity is recreated, for example after a configuration
        // change, so the cache is cleared each time.
        ScreenUtils.resetCache()
        super.onCreate(savedInstanceState)
        // onBackInvokedDispatcher and OnBackInvokedCallback exist only from API 33, so both
        // registration and removal sit behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val onBackInvokedCallback = object : OnBackInvokedCallback {
                var m__m: RuntimeDirector? = null

                override fun onBackInvoked() {
                    m__m?.takeIf { it.isRedirect(0) }?.let {
                        it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                        return
                    }
                    this@BaseLifeCyleActivity.onBackInvoked()
                    LogUtils.i("onBackInvoked in Activity")
                }
            }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                onBackInvokedCallback)
            backCallback = onBackInvokedCallback
        }
    }

    public override fun onDestroy() {
        m__m?.takeIf { it.isRedirect(1) }?.let {
            it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        // backCallback is null when the redirect replaced onCreate, and the safe call then skips
        // unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback?.apply {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(this)
            }
        }
        super.onDestroy()
    }

    override fun finish() {
        m__m?.takeIf { it.isRedirect(3) }?.let {
            it.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }
        super.finish()
        // overridePendingTransition only affects the closing transition when called right after
        // finish, so onExitAnim follows super.finish; passing 0, 0 means no animation.
        onExitAnim()
    }

    open fun onExitAnim() {
        m__m?.takeIf { it.isRedirect(4) }?.let {
            it.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
        overridePendingTransition(0, 0)
    }

    /**
     * Does nothing by default; subclasses override it to react to the back gesture on Android 13
     * and later.
     */
    open fun onBackInvoked() {
        m__m?.takeIf { it.isRedirect(2) }?.let {
            it.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
