/*
 * Forwards an acceptance to the given IUACallback by calling onAccept, unless m__m reports
 * isRedirect(0), in which case invocationDispatch receives the callback instead.
 */
package com.torvinor.module.ua

import com.landaren.combo.interf.IUAModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object UserAgreementHandlerOnAcceptClosure : (IUAModule.IUACallback) -> Unit {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(callback: IUAModule.IUACallback) {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(
                    0,
                    this,
                    callback
            )
            return
        }
        callback.onAccept()
    }

}
