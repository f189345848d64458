/*
 * Reports the tap login flow as stages of event 1107 through PorteReportUtils, with one public
 * method per stage. Invoke, bind page open, bind page close and taptap failure send no result.
 * Bind finish and login finish send 1 for success or 2 for failure.
 */
package com.landaren.platform.account.sdk.login.tap.web

import com.landaren.platform.account.sdk.report.PorteReportUtils

internal object TapLoginReport {

    private const val TAP_LOGIN_EVENT_ID = 1107
    // 埋点开始
    private const val STAGE_INVOKE = 1
    // 绑定web页面开启
    private const val STAGE_OPEN_BIND_WEB = 2
    // 绑定web页面点击"x"关闭
    private const val STAGE_CLOSE_BIND_WEB = 3
    // 绑定流程结束
    private const val STAGE_BIND_FINISH = 4
    // 登录结束, 无论成功失败
    private const val STAGE_LOGIN_FINISH = 5
    // 用户主动取消拉起taptap/拉起taptap失败
    private const val STAGE_TAPTAP_FAILED = 6
    // 结果:成功
    private const val RESULT_SUCCEED = 1
    // 结果:失败
    private const val RESULT_FAILED = 2

    // invoke
    fun reportTapLoginInvoke() {
        reportTapLogin(STAGE_INVOKE)
    }

    // 用户主动取消taptap登录/taptap唤起失败
    fun reportTapTapFailed() {
        reportTapLogin(STAGE_TAPTAP_FAILED)
    }

    // 打开绑定的web页面
    fun reportTapLoginOpenBindWeb() {
        reportTapLogin(STAGE_OPEN_BIND_WEB)
    }

    // 点击关闭绑定的web页面
    fun reportTapLoginCloseBindWeb() {
        reportTapLogin(STAGE_CLOSE_BIND_WEB)
    }

    // 绑定成功
    fun reportTapLoginBindSucceed() {
        reportTapLogin(STAGE_BIND_FINISH, RESULT_SUCCEED)
    }

    // 绑定失败
    fun reportTapLoginBindFailed() {
        reportTapLogin(STAGE_BIND_FINISH, RESULT_FAILED)
    }

    // 流程成功
    fun reportTapLoginSucceed() {
        reportTapLogin(STAGE_LOGIN_FINISH, RESULT_SUCCEED)
    }

    // 流程失败
    fun reportTapLoginFailed() {
        reportTapLogin(STAGE_LOGIN_FINISH, RESULT_FAILED)
    }

    /**
     * Every stage goes out with the "otherLogin" tag and the fixed value 1. result stays null when
     * a caller omits it; for example, reportTapLoginOpenBindWeb sends stage 2 with null.
     */
    private fun reportTapLogin(stage: Int, result: Int? = null) {
        PorteReportUtils.reportMessage(TAP_LOGIN_EVENT_ID, "otherLogin", 1, stage, result)
    }
}
