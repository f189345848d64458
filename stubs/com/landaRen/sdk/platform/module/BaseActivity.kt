// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the base of a screen
// that SdkActivity hosts; the hosting activity hands each lifecycle step to it.
package com.landaRen.sdk.platform.module

import android.content.Intent
import android.os.Bundle
import com.landaRen.sdk.platform.SdkActivity

open class BaseActivity(val sdkActivity: SdkActivity, val intent: Intent) {

    /** The hosting activity, under the name the SDK's older screens use. */
    val mSdkActivity: SdkActivity get() = sdkActivity

    open fun onCreate() {
    }

    open fun onDestroy() {
    }

    /** Back was pressed; by default the screen closes. */
    open fun onBackPressed(code: Boolean, clearTop: Boolean) {
        sdkActivity.finish()
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }

    /** The screen's closing animation: none by default. */
    open fun onExitAnim() {
        sdkActivity.overridePendingTransition(0, 0)
    }

    open fun onSaveInstanceState(outState: Bundle?) {
    }

    open fun onRestoreInstanceState(savedInstanceState: Bundle?) {
    }

    /** Whether the screen belongs to the combo SDK's UI events. */
    open fun comboUIEvent(): Boolean = false
}
