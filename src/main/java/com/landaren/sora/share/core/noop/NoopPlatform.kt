/*
 * Platform that never shares: init does nothing, and every share request is reported through
 * ShareManager as unsupported for its shareType.
 */
package com.landaren.sora.share.core.noop

import android.app.Activity
import android.content.Context
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager

/**
 * 空操作平台.
 */
class NoopPlatform : Platform {
    override fun init(context: Context) {}

    override fun identity(): String = ""

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        ShareManager.dispatchUnSupport(shareType, "No-operation")
    }
}
