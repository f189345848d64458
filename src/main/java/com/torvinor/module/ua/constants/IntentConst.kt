/*
 * Holds the Intent extra keys passed between callers and the user agreement page: the agreement
 * type, the returned token and uid, and the agreement flags and URL.
 */
package com.torvinor.module.ua.constants

object IntentConst {

    const val AGREEMENT_TYPE = "agreement_type"

    //接收用户协议页同意后返回的 token
    const val DATA_TOKEN = "token"

    //接收用户协议页同意后返回的 uid
    const val DATA_UID = "uid"

    const val DATA_USER_AGREEMENT = "data_user_agreement"

    //传递给用户协议页数据，用于是否冷启开屏广告协议
    const val DATA_MARKETING_AGREEMENT = "data_marketing_agreement"

    //上层传递给用户协议页服务器配置的营销协议 URL，用于加载并替换到用户协议页中
    const val MARKETING_AGREEMENT_URL = "marketing_agreement_url"
}
