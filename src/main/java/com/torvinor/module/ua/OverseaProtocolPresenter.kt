/*
 * Adds a way to open the marketing agreement page to BasePresenter. It starts WebActivity from the
 * current activity and passes the agreement type and the given URL as intent extras. Unless index
 * 0 is redirected, nothing else is shown or returned.
 */
package com.torvinor.module.ua

import android.content.Intent
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.AgreementType
import com.torvinor.openapi.ComboApplication
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class OverseaProtocolPresenter(currentInterfaceId: String,
                                        uid: String?) : BasePresenter(currentInterfaceId, uid) {

    /**
     *  @isHotfix true
     */
    fun showMarketingAgreement(marketingAgreementUrl: String) {
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(0)) {
            mRuntimeDirector.invocationDispatch(
                0,
                this,
                *arrayOf(marketingAgreementUrl))
        } else {
            val currentActivity = ComboApplication.getCurrentActivity()
            // Inside apply, this is the activity, so Intent(this, ...) uses it as the context.
            // apply returns the non-null activity, so the elvis log runs only when
            // getCurrentActivity returned null, and then nothing starts.
            currentActivity?.apply {
                val intent = Intent(this, WebActivity::class.java)
                intent.apply {
                    putExtra("agreement_type", AgreementType.MARKETING_AGREEMENT)
                    putExtra("marketing_agreement_url", marketingAgreementUrl)
                }
                startActivity(intent)
            }?: ComboLog.e("can not find current activity when show marketing agreement")
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
