/*
 * Keeps one network health status and forwards network failures to an alarm report. Calling init
 * resets the status to NORMAL and registers a common exception handler with NetClient. From then
 * on, an HttpParseException switches the status to the config-pull error, and every error, whether
 * a parse failure or not, is reported as an alarm. Only a later init call sets the status back to
 * NORMAL.
 */
package com.torvinor.framework

import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.NetworkErrCode
import com.landaren.combo.net.NetClient
import com.landaren.combo.net.exception.HttpParseException
import com.landaren.combo.trace.KibanaDataReport

object AbnormalCheck {
    /**
     * 拉取config返回数据格式不正确
     */
    const val URL_INVALID_WHEN_PULL_CONFIG_MSG = "S_ERRTAG0001"
    /**
     * Readers outside the object can only read this; the NetClient handler and init are what
     * replace it.
     */
    var checkResult = CheckResult(AbnormalCode.NORMAL, "")
        private set

    fun init() {
        checkResult = CheckResult(AbnormalCode.NORMAL, "")
        NetClient.registerCommonExceptionHandler(object : NetClient.IExceptionHandler {
            override fun onError(exception: Throwable) {
                // Only parse failures change the status, and a later successful request does not
                // clear it.
                if (exception is HttpParseException) {
                    checkResult = CheckResult(
                        AbnormalCode.URL_INVALIED_WHEN_PULL_CONFIG,
                        URL_INVALID_WHEN_PULL_CONFIG_MSG
                    )
                }
                // A null exception message is reported as "err:null".
                reportAbnormalAlarm("err:${exception.message}")
            }
        })
    }

    private fun reportAbnormalAlarm(msg: String) {
        try {
            KibanaDataReport.instance.alarm(
                KibanaAlarmCode.CODE_NET_EXCEPTION.code, msg,
                mutableMapOf(
                    "network_error_code" to NetworkErrCode.REQUEST_EXCEPTION.code,
                    "module" to "abnormal_check"
                )
            )
        } catch (e: Exception) {
            // Catching here stops a failed report from throwing back into the NetClient error
            // handler.
            e.printStackTrace()
        }
    }

    data class CheckResult(val code: AbnormalCode, val msg: String)

    enum class AbnormalCode(val type: Int) {
        NORMAL(0),
        URL_INVALIED_WHEN_PULL_CONFIG(-1)
    }
}
