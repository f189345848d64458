/*
 * Full-screen activity that hosts ProtocolLayout and closes when an ACTION_FINISH broadcast
 * arrives. onCreateSafe registers a finish receiver, and onDestroy unregisters it only if it was
 * registered. The save and restore callbacks toggle isOnSaveInstance, a flag in the companion that
 * all instances share. onCreateSafe, those two callbacks and the flag's getter and setter can be
 * redirected through m__m at indices 0 to 4; the receiver code cannot.
 */
package com.torvinor.module.ua

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.torvinor.module.ua.constants.BroadcastReceiverConst
import com.torvinor.module.ua.view.ProtocolLayout
import com.torvinor.support.base.BaseUIEventActivity
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class ProtocolActivity : BaseUIEventActivity() {
    /**
     *  @isHotfix true
     *  全屏主题并加载协议布局
     */
    override fun onCreateSafe(savedInstanceState: Bundle?) {
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(0)) {
            mRuntimeDirector.invocationDispatch(
                0,
                this,
                *arrayOf(savedInstanceState)
            )
        } else {
            // The theme is set before super.onCreateSafe and setContentView, because a theme only
            // applies to views created after it is set.
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
            super.onCreateSafe(savedInstanceState)
            setContentView(ProtocolLayout(this))
            // Registration happens only on the local path. If index 0 is redirected,
            // finishReceiverRegistered stays false and onDestroy skips unregistering.
            registerFinishReceiver()
        }

    }

    /**
     * UserAgreementHandler.hide() closes the agreement page by the broadcast ACTION_FINISH.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        // Any broadcast that matches the filter finishes this activity; the intent's contents are
        // not read.
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    private var finishReceiverRegistered = false

    private fun registerFinishReceiver() {
        // The flag lets onDestroy skip unregistering a receiver that was never registered, since
        // unregisterReceiver throws IllegalArgumentException in that case.
        finishReceiverRegistered = true
        val filter = IntentFilter(BroadcastReceiverConst.ACTION_FINISH)
        // On API 33 and later, the receiver is registered with RECEIVER_NOT_EXPORTED so other
        // apps' broadcasts cannot reach it. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(finishReceiver, filter)
        }
    }

    /**
     * Has no redirect check, so unregistering always follows what registerFinishReceiver recorded.
     */
    override fun onDestroy() {
        if (finishReceiverRegistered) {
            unregisterReceiver(finishReceiver)
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(1)) {
            mRuntimeDirector.invocationDispatch(
                1,
                this,
                *arrayOf(outState)
            )
        } else {
            super.onSaveInstanceState(outState)
            // The flag is set after the superclass has saved state. Because it lives in the
            // companion, it records the last save or restore across every instance of this
            // activity.
            isOnSaveInstance = true
        }

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(2)) {
            mRuntimeDirector.invocationDispatch(
                2,
                this,
                *arrayOf(savedInstanceState)
            )
        } else {
            super.onRestoreInstanceState(savedInstanceState)
            // Cleared once saved state is restored, undoing the mark set in onSaveInstanceState.
            isOnSaveInstance = false
        }
    }

    /**
     *  @isHotfix true
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * The getter and setter check their own redirect on every access. The redirected getter's
         * result is cast to Boolean, so any other return type throws.
         */
        var isOnSaveInstance = false
            get() {
                val mRuntimeDirector = m__m
                // The getter and setter share the activity's director, so they take the indices
                // after its methods' 0 to 2: 3 and 4.
                return if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(3)) {
                    mRuntimeDirector.invocationDispatch(
                        3,
                        this,
                        *ArrayHelper.EMPTY) as Boolean
                } else {
                    field
                }

            }
            set(value) {
                val mRuntimeDirector = m__m
                if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(4)) {
                    mRuntimeDirector.invocationDispatch(
                        4,
                        this,
                        *arrayOf(value))
                } else {
                    field = value
                }

            }
    }
}
