/*
 * Holds two compile-time string keys, for the Weibo redirect URL and the app ID metadata.
 */
package com.landaren.sora.share.weibo

object WeiboConst {
    const val META_KEY_REDIRECT_URL = "WeiboRedirectUrl"
    const val META_KEY_WEIBO = "WeiboAppId"
}
