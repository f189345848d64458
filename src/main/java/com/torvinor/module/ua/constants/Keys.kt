/*
 * Defines string keys visible only inside this module. They name the ad agreement fields, dialog
 * flags and source names, and TYPE is listed as an upload parameter.
 */
package com.torvinor.module.ua.constants

internal const val URL_AD_AGREEMENT = "url_ad_agreement"

internal const val TITLE_AD_AGREEMENT = "title_ad_agreement"

internal const val USER_STATUS_AD_AGREEMENT = "user_status_ad_agreement"

internal const val REASON_SHOW_AD_AGREEMENT = "reason_show_ad_agreement"

internal const val ONLY_ACCEPT_KEY = "only_accept"

internal const val UPDATE_MAJOR_KEY = "update_major"

internal const val PRIVACY_KEY = "privacy"

internal const val USER_AGREEMENT_KEY = "user_agreement"

internal const val CHECKED = "checked"

/**
 * Spelled as it stands, since changing the string changes the key any reader looks up.
 */
internal const val SOURCE_FUC_NAME = "source_fuc_name"

internal const val SOURCE_MODULE_NAME = "source_module_name"

internal const val IS_FIRST = "is_first"

internal const val IS_UA_FIRST = "is_ua_first"

internal const val IS_ON_LAUNCH = "is_on_launch"


//上传参数
internal const val TYPE = "type"
