/*
 * Opens url in PorteWebActivity with webListener, then resets the login captcha if the top UI page
 * is the phone login page. context and flag are used only as arguments for a redirect through
 * m__m.
 */
package com.rentezo.ui.custom

import android.content.Context
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.ui.IPorteWebEventListener

object PorteWebHandler : (Context, String, Boolean, IPorteWebEventListener) -> Unit {
    override fun invoke(
        context: Context,
        url: String,
        flag: Boolean,
        webListener: IPorteWebEventListener
    ) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(
                0,
                this,
                *arrayOf<Any>(context, url, flag, webListener)
            )
            return
        }
        PorteWebActivity.openWeb(url, webListener)
        // The page is read after openWeb is called. A null page or any other eventId skips the
        // captcha reset.
        val page = UIStack.peek()
        if (page?.eventId() == "Login.PhoneLogin") {
            LoginManager.getInstance().resetCaptcha()
        }
    }

    @JvmField
    var m__m: RuntimeDirector? = null
}
