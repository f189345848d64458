/*
 * Callback that HoYoLinkConfig.analyzeUri fires when an activity launches with a data URI.
 */
package com.landaren.sdk.hoyolink.const_

import android.net.Uri

interface IAppLaunchEvent {

    fun onAppLaunch(launchType: LaunchType, launchUri: Uri?)

}
