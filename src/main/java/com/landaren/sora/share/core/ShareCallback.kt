/*
 * Receives share lifecycle events: start, success, failure, cancel, unsupported type and missing
 * platform app. Implementers must supply the six older signatures. The newer overloads that take
 * ShareTargetAppInfo forward to them by default, so an implementer overrides a newer overload only
 * to use the target info.
 */
package com.landaren.sora.share.core

interface ShareCallback {

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareUnSupported(platform: String, shareType: String, msg: String)

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onPlatformNotInstall(platform: String)

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareSuccess(platform: String)

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareFailure(platform: String, code: Int, msg: String)

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareCancel(platform: String)

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareStart(platform: String)

    /**
     * Drops targetAppInfo and delegates to the three-argument form, so the target info never
     * reaches implementers that override only the older methods.
     */
    fun onShareUnSupported(platform: String, shareType: String, msg: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onShareUnSupported(platform, shareType, msg)
    }

    fun onPlatformNotInstall(platform: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onPlatformNotInstall(platform)
    }

    fun onShareSuccess(platform: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onShareSuccess(platform)
    }

    fun onShareFailure(platform: String, code: Int, msg: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onShareFailure(platform, code, msg)
    }

    fun onShareCancel(platform: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onShareCancel(platform)
    }

    fun onShareStart(platform: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onShareStart(platform)
    }
}
