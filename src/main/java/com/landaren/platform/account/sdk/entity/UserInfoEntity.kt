/*
 * Holds account profile data that Gson fills from the server's snake_case JSON keys, named by each
 * SerializedName annotation. Every field is nullable except isEmailVerify and rebindMobileTime.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson sets the fields by reflection. A missing key therefore leaves a nullable field null, and
 * leaves either non-null Int at 0.
 */
data class UserInfoEntity(
    @SerializedName("account_name")
    val accountName: String?,
    @SerializedName("aid")
    val aid: Int?,
    @SerializedName("mid")
    val mid: String?,
    @SerializedName("area_code")
    val areaCode: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("identity_code")
    val identityCode: String?,
    @SerializedName("is_email_verify")
    val isEmailVerify: Int,
    @SerializedName("links")
    val linkEntities: List<LinkEntity>?,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("realname")
    val realname: String?,
    @SerializedName("rebind_area_code")
    val rebindAreaCode: String?,
    @SerializedName("rebind_mobile")
    val rebindMobile: String?,
    @SerializedName("rebind_mobile_time")
    val rebindMobileTime: Int,
    @SerializedName("safe_area_code")
    val safeAreaCode: String?,
    @SerializedName("safe_mobile")
    val safeMobile: String?
)
