// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): its screen that offers
// to reactivate an account in its deletion period, for the passport layer Porte: a plain dialog
// over the current activity. "重新激活" asks Porte's listener to reactivate and closes once it
// answers; "取消" closes and tells the listener.
package com.landaRen.sdk.platform.module.login.reactive

import android.app.Dialog
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.ui.IPorteReactivateEventListener
import com.torvinor.openapi.ComboApplication

object ReactivateManager {

    fun passportOpenReactivateView(loginType: LoginType, listener: IPorteReactivateEventListener) {
        val activity = ComboApplication.getCurrentActivity() ?: return
        val dialog = Dialog(activity)
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(40, 40, 40, 40)
            addView(TextView(activity).apply { text = "账号注销中，是否重新激活账号并登录？"; setTextColor(Color.BLACK) })
            addView(Button(activity).apply {
                text = "重新激活"
                setOnClickListener { listener.onConfirm { dialog.dismiss() } }
            })
            addView(Button(activity).apply {
                text = "取消"
                setOnClickListener {
                    dialog.dismiss()
                    listener.onCancel()
                }
            })
        }
        dialog.setCancelable(false)
        dialog.setContentView(panel)
        dialog.show()
    }
}
