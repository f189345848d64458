/*
 * Defines the negative codes reported on failure, cancel or missing app.
 */
package com.torvinor.module.share.sora

object ShareResult {
    // 分享失败的错误码
    val SHARE_SHARE_FAILED = -1
    // 用户取消了分享
    val SHARE_SHARE_CANCEL = -2
    // 用户未安装分享媒介
    val SHARE_SHARE_NOT_INSTALLED = -3

}
