/*
 * Handles the user-agreement hyperlink. The JSON event and the callback are not read locally; the
 * call only asks the presenter to show the user agreement. If the companion's director redirects
 * index 0, the call goes there instead.
 */
package com.torvinor.module.ua

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

internal class OverseaProtocolManagerRegisterUserAgreementHyperLinkElementClosure(private val presenter: OverseaProtocolPresenter) :
    Function2<JSONObject, INormalCallback?, Unit> {
    /**
     *  @isHotfix true
     *  UA超链接
     */
    override fun invoke(param1: JSONObject, param2: INormalCallback?) {
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(0)) {
            mRuntimeDirector.invocationDispatch(
                0,
                this,
                *arrayOf(param1, param2)
            )
        } else {
            presenter.showUserAgreement()
        }
    }

    /**
     * Shared by all instances, so setting it changes the behaviour of every closure of this class
     * at once.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
