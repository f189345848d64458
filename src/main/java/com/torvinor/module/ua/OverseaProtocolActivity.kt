package com.torvinor.module.ua

import android.os.Bundle
import com.torvinor.module.ua.view.OverseaProtocolLayout
import com.torvinor.support.base.BaseUIEventActivity

/**
 * ### 3rd party用户协议弹框
 */
class OverseaProtocolActivity : BaseUIEventActivity() {

    /**
     * The theme must be set before super.onCreateSafe so it applies when the window is created;
     * the full-screen no-action-bar theme shows the agreement dialog without a title bar.
     */
    override fun onCreateSafe(savedInstanceState: Bundle?) {
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        super.onCreateSafe(savedInstanceState)
        val view = OverseaProtocolLayout(this)
        setContentView(view)
    }
}
