/*
 * Opens the scan-confirm screen as a combo UI event. show() takes the activity stored in SDKConfig
 * and starts ScanConfirmActivity from it with FLAG_ACTIVITY_NEW_TASK. closeActivity() finishes
 * whatever activity it is given.
 */
package com.landaren.combo.account

import android.app.Activity
import android.content.Intent
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.CommonPresenter
import com.landaren.combo.ScanConfirmActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent

class QRManagerShowConfirmScanConfirmUIEventClosure(val viewId: String, interfaceId: String) :
    BaseActivityComboUIEvent<CommonPresenter>(interfaceId) {

    override fun getLifecyclePresenter(): CommonPresenter {
        // Builds a new presenter for the same interfaceId on every call instead of caching one.
        return CommonPresenter(interfaceId)
    }

    override fun show() {

        val context = SDKConfig.getInstance().activity
        // 启动 activity
        val intent = Intent(context, ScanConfirmActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(context, intent)
    }

    override fun closeActivity(activity: Activity) {
        activity.finish()
    }
}
