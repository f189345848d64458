/*
 * Shows an AlertLayout full screen and tells it whether the intent's ALTER_CLASS extra equals
 * "Common.AlertNative". When m__m is set and reports a redirect for index 0, onCreateSafe passes
 * its call to invocationDispatch and skips the local setup.
 */
package com.landaren.combo

import android.content.Intent
import android.os.Bundle
import com.torvinor.support.base.BaseUIEventActivity
import com.landaren.combo.views.AlertLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * AlertActivity shows the alert layout in full screen.
 * 用于在fullscreen展示对话框
 */
class AlertActivity : BaseUIEventActivity() {
    override fun onCreateSafe(savedInstanceState: Bundle?) {
        m__m?.let { runtime ->
            if (runtime.isRedirect(0)) {
                runtime.invocationDispatch(
                    0,
                    this,
                    savedInstanceState,
                )
                return
            }
        }
        super.onCreateSafe(savedInstanceState)
        // The theme is applied before the layout view is built, so the view is created under it.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        val alterClass = intent?.getStringExtra(ALTER_CLASS_KEY)
        var isNative = false
        // A missing extra or any other value leaves isNative false.
        if (alterClass != null && alterClass == "Common.AlertNative") {
            isNative = true
        }
        setContentView(AlertLayout(this, isNative))
    }

    companion object {
        const val ALTER_CLASS_KEY = "ALTER_CLASS"

        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
