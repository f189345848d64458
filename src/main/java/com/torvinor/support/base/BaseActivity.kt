/*
 * Base activity that runs the superclass setup and then checks the process-wide app status. It
 * either finishes at once or goes on to onCreateSafe, which makes the window full-screen and
 * untitled and hides the keyboard when the window background is touched. Subclasses should put
 * their setup in onCreateSafe rather than onCreate, so that it is skipped when the status is
 * STATUS_FORCE_KILLED. Each method first checks the RuntimeDirector in m__m for its index; when
 * that reports a redirect, the call goes to the director and the method's own body is skipped.
 */
package com.torvinor.support.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torvinor.support.base.utils.WindowUtils
import com.landaRen.support.utils.AppStatusManager
import com.landaRen.support.utils.Tools
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Activity基类
 */
open class BaseActivity : BaseLifeCyleActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        validateAppStatus(savedInstanceState)
    }

    /**
     * 验证程序状态
     */
    private fun validateAppStatus(savedInstanceState: Bundle?) {
        m__m?.takeIf { it.isRedirect(1) }?.let {
            it.invocationDispatch(1, this, savedInstanceState)
            return
        }
        // A force-killed status finishes the activity without calling onCreateSafe, so subclass
        // initialisation never runs for that instance.
        if (AppStatusManager.getInstance().appStatus == AppStatusManager.AppStatus.STATUS_FORCE_KILLED) {
            finish()
        } else {
            onCreateSafe(savedInstanceState)
        }
    }

    open fun onCreateSafe(savedInstanceState: Bundle?) {
        m__m?.takeIf { it.isRedirect(2) }?.let {
            it.invocationDispatch(2, this, savedInstanceState)
            return
        }
        // requestWindowFeature only works before any content view is set, so overrides should call
        // super before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        WindowUtils.onWindowCreate(window)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.decorView.setOnTouchListener(object : View.OnTouchListener {
            // This listener has its own director field, separate from the companion's, and onTouch
            // checks it with index 0.
            var m__m: RuntimeDirector? = null

            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                m__m?.takeIf { it.isRedirect(0) }?.let {
                    return it.invocationDispatch(0, this, view, event) as Boolean
                }
                Tools.hideKeyboard(this@BaseActivity)
                // Returning true consumes the touch, so the decor view's own touch handling does
                // not run for it.
                return true
            }
        })
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
