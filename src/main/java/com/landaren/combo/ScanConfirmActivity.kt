/*
 * A full-screen activity whose whole content is a ScanConfirmLayout. Its onCreateSafe can be
 * redirected through director index 0; otherwise it calls the base class, applies the theme, and
 * then builds the layout.
 */
package com.landaren.combo

import android.os.Bundle
import com.torvinor.support.base.BaseUIEventActivity
import com.landaren.combo.views.ScanConfirmLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ScanConfirmActivity : BaseUIEventActivity() {

    companion object {
        // Set by the hotfix runtime to redirect calls to patched code
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, savedInstanceState)
            return
        }

        super.onCreateSafe(savedInstanceState)
        // The theme is applied before setContentView, so the layout is built under the full-screen
        // theme with no action bar.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        val layout = ScanConfirmLayout(this)
        setContentView(layout)
    }
}
