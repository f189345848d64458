/*
 * Turns a throwable into a localized user message. The unknown-host text is the default, so
 * UnknownHostException, ConnectException and any unmatched type all get it. APIException uses its
 * describe text when that text is non-empty. Timeouts get the timeout text.
 */
package com.landaren.combo.net

import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.rxadapter.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** 错误转换 */
internal object ErrorTranslator {
    fun getErrorMsg(t: Throwable): String {
        var msg: String
        try {
            msg = MultiLangManager.getString("http_unknow_host")
            // Both strings are looked up before the when. If either lookup throws, the catch below
            // returns an empty message.
            val msg_time_out = MultiLangManager.getString("http_time_out")
            when (t) {
                is APIException -> {
                    if (!t.describe.isNullOrEmpty()) {
                        msg = t.describe
                    }
                }
                is HttpException -> {
                    // http连接异常
                    msg = if (t.code() == 429) {
                        //429特殊处理
                        MultiLangManager.getString("status_code_429")
                    } else {
                        //在区分4xx和5xx异常
                        if (t.code().toString().startsWith("4")) {
                            MultiLangManager.getString("status_code_4xx") + "(" + t.code().toString() + ")"

                        } else if (t.code().toString().startsWith("5")) {
                            MultiLangManager.getString("status_code_5xx") + "(" + t.code().toString() + ")"
                        } else msg
                    }

                }
                is UnknownHostException -> {
                    // 域名不存在
                }
                is SocketTimeoutException -> {
                    // 请求超时
                    msg = msg_time_out
                }
                is ConnectException -> {
                    // 连接失败
                }
                else -> {
                    // 其他错误
                }
            }
        } catch (error: Throwable) {
            // Any failure, including in MultiLangManager, is logged and turned into "", so callers
            // always get a string.
            LogUtils.e("ErrorTranslator error", error)
            msg = ""
        }
        return msg
    }

}
