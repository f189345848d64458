package com.landaren.platform.account.sdk.bean

/**
 * 一键登录返回信息
 */
data class OneKeyLoginInfo(
    //手机号
    val number: String? = "",
    //运营商类型
    val telecom: String? = "",
    //协议名称
    val protocolName: String? = "",
    //协议Url
    val protocolUrl: String? = "",
    //运营商类型
    val operatorType: String? = ""
)
