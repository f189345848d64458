/*
 * Shows msg as a toast through ToastUtils unless the RuntimeDirector in m__m redirects index 0.
 * context is used only as an argument for that redirect.
 */
package com.rentezo.ui.custom

import android.content.Context
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object ToastHandler : (Context, String) -> Unit {
    override fun invoke(context: Context, msg: String) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *arrayOf<Any>(context, msg))
            return
        }
        ToastUtils.show(msg)
    }

    @JvmField
    var m__m: RuntimeDirector? = null
}
