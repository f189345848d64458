/*
 * Reports one-key phone lookup: non-null OneKeyLoginInfo, or code and non-null message.
 */
package com.landaren.platform.account.sdk.callback

import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo

/**
 * 一键登录拉手机号接口
 */
interface IOneKeyLoginGetPhoneCallback {
    fun onSuccess(phoneInfo: OneKeyLoginInfo)
    fun onFailed(code: Int, msg: String)
}
