/*
 * Named log topics; each value becomes the upload URL's topic query parameter.
 */
package com.landaren.platform.h5log.sdk

enum class H5LogTopic(val value: String) {
    H5LOG_SDK("plat_explog_sdk_v2"),
    H5LOG_ACCOUNT_SDK("plat_account_sdk"),
}
