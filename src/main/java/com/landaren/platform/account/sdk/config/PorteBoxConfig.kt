/*
 * Holds the box configuration parsed from JSON, where the key "kibana" maps to h5logConfig; each
 * section is nullable and stays null when absent.
 */
package com.landaren.platform.account.sdk.config

import com.google.gson.annotations.SerializedName

/**
 * Also serialized back to JSON when cached, so renaming SerializedName keys breaks reading
 * existing caches.
 */
data class PorteBoxConfig(
    @SerializedName("kibana")
    val h5logConfig: H5logConfig?,
    /**
     * box的【黑名单】
     */
    @SerializedName("getPhoneBlackList")
    val getPhoneBlackList: BlackListConfig?,
    @SerializedName("disabledOperators")
    val disabledOperators: List<String>?,
    /**
     * 允许跳转扫码的白名单游戏
     */
    @SerializedName("scanGameBizs")
    val scanGameBizs: List<String>?
)
