package com.torvinor.module.ua.constants

object PreferenceConst {

    //SP 文件名
    const val UA_CACHE_FILE = "user_agreement"

    //SP 中存储 用户协议的 key 前缀
    const val UA_CACHE_KEY_PREFIX = "protocol_"

    //不需要弹开屏广告协议窗
    const val UA_STATUS_NOT_NEED_SHOW = -1

    //需要弹出开屏窗
    const val UA_STATUS_NEED_SHOW = 1

    //代表开屏广告协议状态的 Key
    const val UA_CACHE_KEY_ON_LAUNCH = "launch_key_default"
}
