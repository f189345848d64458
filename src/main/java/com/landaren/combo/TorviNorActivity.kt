/*
 * Hosts a native activity and forwards each lifecycle and system callback it overrides to the
 * ComboForUnreal bridge held in mComboForUnreal. Every override calls the framework's super method
 * first and then the matching bridge method, so the bridge sees the state after the platform has
 * handled the event. Each override first checks m__m with its own index, 0 to 14 in declaration
 * order, and when redirected skips both calls.
 */
package com.landaren.combo

import android.app.NativeActivity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class TorviNorActivity : NativeActivity() {

    companion object {

        // Hotfix redirect hook
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Created once during construction, before any lifecycle callback, so every override can use
     * it without a null check.
     */
    @JvmField
    val mComboForUnreal: ComboForUnreal

    init {
        // The factory result is cast unchecked at construction. An object of another type, or
        // null, makes the activity fail to instantiate with an exception.
        mComboForUnreal = TransferBridgeFactory.loadITransferBridge() as ComboForUnreal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val r = m__m
        if (r != null && r.isRedirect(0)) {
            // When redirected, neither super.onCreate nor the bridge's init runs here.
            r.invocationDispatch(0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        // The bridge receives the activity only after the framework's onCreate has returned.
        mComboForUnreal.init(this)
    }

    override fun onStart() {
        val r = m__m
        if (r != null && r.isRedirect(1)) {
            r.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        super.onStart()
        mComboForUnreal.onStart()
    }

    override fun onResume() {
        val r = m__m
        if (r != null && r.isRedirect(2)) {
            r.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        super.onResume()
        mComboForUnreal.onResume()
    }

    override fun onRestart() {
        val r = m__m
        if (r != null && r.isRedirect(3)) {
            r.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }
        super.onRestart()
        mComboForUnreal.onRestart()
    }

    override fun onPause() {
        val r = m__m
        if (r != null && r.isRedirect(4)) {
            r.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
        super.onPause()
        mComboForUnreal.onPause()
    }

    override fun onStop() {
        val r = m__m
        if (r != null && r.isRedirect(5)) {
            r.invocationDispatch(5, this, *ArrayHelper.EMPTY)
            return
        }
        super.onStop()
        mComboForUnreal.onStop()
    }

    override fun onDestroy() {
        val r = m__m
        if (r != null && r.isRedirect(6)) {
            r.invocationDispatch(6, this, *ArrayHelper.EMPTY)
            return
        }
        super.onDestroy()
        // The bridge is told about destruction only after super.onDestroy has already run.
        mComboForUnreal.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        val r = m__m
        if (r != null && r.isRedirect(7)) {
            r.invocationDispatch(7, this, intent)
            return
        }
        super.onNewIntent(intent)
        // A null intent is passed to the bridge unchanged.
        mComboForUnreal.onNewIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        val r = m__m
        if (r != null && r.isRedirect(8)) {
            r.invocationDispatch(8, this, requestCode, permissions, grantResults)
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code, permission names and results reach the bridge in the same order and
        // arrays the framework delivered.
        mComboForUnreal.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onAttachedToWindow() {
        val r = m__m
        if (r != null && r.isRedirect(9)) {
            r.invocationDispatch(9, this, *ArrayHelper.EMPTY)
            return
        }
        super.onAttachedToWindow()
        mComboForUnreal.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        val r = m__m
        if (r != null && r.isRedirect(10)) {
            r.invocationDispatch(10, this, *ArrayHelper.EMPTY)
            return
        }
        super.onDetachedFromWindow()
        mComboForUnreal.onDetachedFromWindow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val r = m__m
        if (r != null && r.isRedirect(11)) {
            r.invocationDispatch(11, this, requestCode, resultCode, data)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Result data may be null and is forwarded as is, after the framework's own handling.
        mComboForUnreal.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val r = m__m
        if (r != null && r.isRedirect(12)) {
            r.invocationDispatch(12, this, outState)
            return
        }
        super.onSaveInstanceState(outState)
        // The bridge gets the same outState Bundle after super has written into it, so both sets
        // of entries end up in one saved state.
        mComboForUnreal.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val r = m__m
        if (r != null && r.isRedirect(13)) {
            r.invocationDispatch(13, this, newConfig)
            return
        }
        super.onConfigurationChanged(newConfig)
        // The bridge sees the new configuration after the framework has applied it.
        mComboForUnreal.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        val r = m__m
        if (r != null && r.isRedirect(14)) {
            r.invocationDispatch(14, this, *ArrayHelper.EMPTY)
            return
        }
        super.onBackPressed()
        // The default back handling runs before the bridge is notified, so the bridge cannot stop
        // it from here.
        mComboForUnreal.onBackPressed()
    }
}
