/*
 * Two data-upload endpoints, each entry carrying its full URL as envHost.
 */
package com.landaren.sdk.hoyolink.internal.config

enum class HoYoLinkInnerEnv(val envHost: String) {

    PROD("https://log-upload.sdk-host.example/sdk/dataUpload"),

    PROD_OS("https://log-upload-os.sdk-host.example/sdk/dataUpload")
}
