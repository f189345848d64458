/*
 * Keeps the base URLs of four agreement pages and builds a full agreement link with query
 * parameters. The fields start with defaults, and setEnv replaces them from the loaded environment
 * config, so setEnv must run before getAgreementUrl for links to match that environment. The
 * fields are plain mutable vars with no locking.
 */
package com.torvinor.module.ua.constants

import com.landaRen.support.utils.StringUtils
import com.landaren.combo.config.ConfigCenter

internal object UADomain {

    var privateAgreement = "https://account.example#/about/privacyInGame?"

    var userAgreement = "https://account.example#/about/userAgreementInGame?"

    var minorsAgreement = "https://account.example#/about/teenagerAgreementInGame?"

    var thirdPrivacy = "https://account.example#/about/thirdPrivacyAgreementInGame?"

    /**
     * Chooses between two sets of config key names: the plain names when envConfig.isOversea() is
     * true, otherwise the names ending in URL. Each call overwrites all four fields.
     */
    fun setEnv(env: Int, gameBiz: String) {
        val envConfig = ConfigCenter.loadConfig(env, gameBiz)
        privateAgreement =
            if (envConfig.isOversea()) envConfig.url("privacyPolicy") else envConfig.url("privacyPolicyURL")
        userAgreement =
            if (envConfig.isOversea()) envConfig.url("userAgreement") else envConfig.url("userAgreementURL")
        minorsAgreement =
            if (envConfig.isOversea()) envConfig.url("minorsPolicy") else envConfig.url("minorsPolicyURL")
        thirdPrivacy =
            if (envConfig.isOversea()) envConfig.url("thirdPrivacy") else envConfig.url("thirdPrivacyURL")
    }

    /**
     * 根据协议类型获取对应的协议 URL
     * @param protocol [AgreementType]
     * @param appId
     * @param lang
     * @param channel
     * @param gameBiz
     * @return url
     */
    fun getAgreementUrl(
        protocol: Int,
        appId: String,
        lang: String,
        channel: String,
        gameBiz: String
    ): String {
        // The four %s are filled in order, so the default user agreement base gives
        // "…InGame?app_id=a&lang=en&channel_id=1&biz=b". Any protocol not matched below falls back
        // to userAgreement, including USER_AGREEMENT and MARKETING_AGREEMENT.
        return StringUtils.safeFormat(
            when (protocol) {
                AgreementType.MINORS_AGREEMENT -> minorsAgreement
                AgreementType.PRIVATE_AGREEMENT -> privateAgreement
                AgreementType.THIRD_PRIVACY -> thirdPrivacy
                else -> userAgreement
            } + "app_id=%s&lang=%s&channel_id=%s&biz=%s",
            appId,
            lang,
            channel,
            gameBiz
        )
    }
}
