/*
 * Abstract base for agreement-screen presenters that reports the user's choice to
 * UserAgreementHandler and marks itself finished. accept and refuse both set isFinished. onDestroy
 * goes through refuseAndDestroy, which runs the parent teardown and then reports a refusal only if
 * neither accept nor refuse ran first. The show methods open WebActivity from the current
 * activity, passing the agreement type as an extra.
 */
package com.torvinor.module.ua

import android.content.Intent
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.AgreementType
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseInterfacePresenterWithOutSub

abstract class BasePresenter(currentInterfaceId: String, val uid: String?) :
    BaseInterfacePresenterWithOutSub(currentInterfaceId) {

    /**
     * Set by accept and refuse. refuseAndDestroy reads it so that a presenter which already sent
     * an outcome does not report a refusal again on destroy.
     */
    var isFinished = false

    /**
     * onAccept takes the marketing flag first and uid/token after, so its argument order differs
     * from this signature.
     */
    fun accept(uid: String?, token: String?, needRecordMarketingAgreementState: Boolean = false, marketingAgreementState: Boolean = false, marketingAgreementEntity: MarketingAgreementEntity? = null) {
        UserAgreementHandler.instance.onAccept(needRecordMarketingAgreementState, uid, token, marketingAgreementEntity, marketingAgreementState)
        isFinished = true
    }

    /**
     * Uses the constructor uid, not a parameter as accept does.
     */
    fun refuse(marketingCheckState: Boolean? = null) {
        UserAgreementHandler.instance.onRefuse(uid, marketingCheckState)
        isFinished = true
    }


    override fun onDestroy() {
        refuseAndDestroy(null)
    }

    /**
     * super.onDestroy runs before the check. A presenter closed without accept or refuse counts as
     * refused, apart from the client-type exception below.
     */
    open fun refuseAndDestroy(marketingCheckState: Boolean? = null) {
        super.onDestroy()
        if (!isFinished) {
            if(SDKInfo.getClientType() != 8) // client type 8 does not refuse here
                refuse(marketingCheckState)
        }
    }

    fun showUserAgreement() {
        showAgreement(AgreementType.USER_AGREEMENT)
    }

    fun showUserPrivacy() {
        showAgreement(AgreementType.PRIVATE_AGREEMENT)
    }

    /**
     * Needs a current activity to start WebActivity. When there is none, the request is only
     * logged and nothing opens.
     */
    fun showAgreement(type: Int) {
        val activity = ComboApplication.getCurrentActivity()
        if (activity != null) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("agreement_type", type)
            activity.startActivity(intent)
        } else ComboLog.e("can not find current activity when show agreement with type $type")
    }
}
