/*
 * Opens the personal-information web page for a channel account. open checks that a user with both
 * openId and token is stored. It then builds the page URL from the configured base and current SDK
 * and game values, shows it, and records each stage through h5logReport. Both functions first
 * defer to invocationDispatch when m__m is set and isRedirect returns true for index 0 or 1.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.user.PersonalInfoViewUtils
import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.utilities.LifecycleIdHelper

object ChannelPersonlInfoUtils {

    // Hotfix redirect; when set, calls may be dispatched through it
    @JvmField
    var m__m: RuntimeDirector? = null

    fun open() {
        m__m?.let { runtimeDirector ->
            val arguments =
                ArrayHelper.EMPTY
            if (runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, *arguments)
                return
            }
        }
        h5logReport("call")
        val loginData = SDKData.instance.userData
        // With no stored user, both safe calls yield null, which isNullOrEmpty treats as empty. So
        // a missing user, a blank openId or a blank token all end here with a toast, a "failed"
        // report and the view closed.
        if (loginData?.openId.isNullOrEmpty() || loginData?.token.isNullOrEmpty()) {
            ReplaceableUIManager.showToast(PlatformTools.getString("list_token_request_fail"))
            h5logReport("failed", reason = "no channel account")
            PersonalInfoViewUtils.onClose()
            return
        }
        val clientType = PlatformTools.clientTypeStr(SDKInfo.clientType)
        // The query begins with "lang=" and no separator is added, so the configured
        // personalInfoListURL value must already end with its own separator. region comes from the
        // current gameData.serverId, and is_guest is always 0.
        val url = (ConfigCenter.currentConfig().url("personalInfoListURL") +
                "lang=${SDKInfo.getCallerInfo().language}" +
                "&game_biz=${SDKInfo.gameBiz()}" +
                "&game=${SDKInfo.game()}" +
                "&region=${SDKData.instance.gameData.serverId}" +
                "&platform=${clientType}" +
                "&channel_id=${SDKInfo.channelId}" +
                "&is_guest=0")


        PersonalInfoViewUtils.open(url)
        h5logReport("succeed", url = url)
    }

    /**
     * Every report carries the login lifecycle id. url and reason default to empty strings, so the
     * "call" stage sends both empty and only "succeed" carries a URL.
     */
    private fun h5logReport(stage: String, url: String = "", reason: String = "") {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(
                    1, this, stage, url, reason
                )
                return
            }
        }
        KibanaDataReport.instance.report(
            hashMapOf(
                "module" to "web",
                "function" to "open_personal_info_channel",
                "url" to url,
                "stage" to stage,
                "reason" to reason,
                "login_trace_id" to LifecycleIdHelper.getLoginLifecycleId()
            )
        )
    }

}
