/*
 * Stores the state of the marketing checkbox. Unless m__m redirects index 0 to invocationDispatch,
 * each checkbox event's "checked" flag is written to
 * OverseaProtocolManager.isMarketingAgreementBoxChecked. The refuse-button and back-press handlers
 * read that value later.
 */
package com.torvinor.module.ua

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

internal object OverseaProtocolManagerRegisterMarketingCheckboxElementClosure : Function2<JSONObject, INormalCallback?, Unit> {
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     *  @isHotfix true
     *  营销协议勾选框
     */
    override fun invoke(param1: JSONObject, param2: INormalCallback?) {
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(0)) {
            mRuntimeDirector.invocationDispatch(
                0,
                this,
                *arrayOf(param1, param2))
        } else {
            // If the "checked" key is missing or cannot be read as a boolean, optBoolean returns
            // false, so the box counts as unchecked.
            OverseaProtocolManager.isMarketingAgreementBoxChecked =
                param1.optBoolean("checked", false)
        }
    }
}
