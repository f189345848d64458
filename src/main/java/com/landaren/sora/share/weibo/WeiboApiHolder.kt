/*
 * Keeps one process-wide, nullable Weibo SDK IWBAPI reference that stays null until assigned.
 */
package com.landaren.sora.share.weibo

import android.annotation.SuppressLint
import com.sina.weibo.sdk.openapi.IWBAPI

object WeiboApiHolder {
    @SuppressLint("StaticFieldLeak")
    var gWbApi: IWBAPI? = null
}
