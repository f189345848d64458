/*
 * Contract for a share platform: initialise, share data from an activity, and report an identity.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context

interface Platform {
    fun init(context: Context)
    fun share(activity: Activity, shareType: String, data: ShareData)
    fun identity(): String
}
