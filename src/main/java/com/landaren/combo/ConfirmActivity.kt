/*
 * Shows a full-screen confirmation screen with no action bar, whose whole content is a
 * ConfirmLayout built in code. When the m__m redirect takes over, creation is handed off instead.
 */
package com.landaren.combo

import android.os.Bundle
import com.torvinor.support.base.BaseUIEventActivity
import com.landaren.combo.views.ConfirmLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ConfirmActivity : BaseUIEventActivity() {

    companion object {

        // Hotfix redirect hook
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        val r = m__m
        if (r != null && r.isRedirect(0)) {
            r.invocationDispatch(0, this, savedInstanceState)
            return
        }
        super.onCreateSafe(savedInstanceState)
        // Set before ConfirmLayout is constructed, so the view is built with this theme.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        setContentView(ConfirmLayout(this))
    }
}
