// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): its real-name screen for
// the passport layer Porte: a plain dialog over the current activity with name and ID number. Submit
// hands both to Porte's listener, which checks them with the passport server; a refusal shows its
// message and keeps the dialog open, cancel closes it. Views carry tags ("real_name", "id_number",
// "submit", "cancel", "message").
package com.landaRen.sdk.platform.module.realname

import android.app.Dialog
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener
import com.torvinor.openapi.ComboApplication

class RealNameManager private constructor() {

    fun passportOpenRealName(loginType: LoginType?, tips: String, cancelable: Boolean, listener: IPorteRealNameEventListener) {
        val activity = ComboApplication.getCurrentActivity() ?: return
        val dialog = Dialog(activity)
        val message = TextView(activity).apply { tag = "message"; setTextColor(Color.RED) }
        val name = EditText(activity).apply { tag = "real_name"; hint = "姓名" }
        val id = EditText(activity).apply { tag = "id_number"; hint = "身份证号" }
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(40, 40, 40, 40)
            addView(TextView(activity).apply { text = tips.ifEmpty { "实名认证" }; textSize = 20f; setTextColor(Color.BLACK) })
            addView(name)
            addView(id)
            addView(message)
            addView(Button(activity).apply {
                tag = "submit"; text = "提交"
                setOnClickListener {
                    message.text = ""
                    listener.onConfirm(name.text.toString(), id.text.toString(), object : ICommonCallback {
                        override fun onSuccess() {
                            dialog.dismiss()
                        }

                        override fun onFailed(code: Int, msg: String?) {
                            message.text = msg ?: "[$code]"
                        }
                    })
                }
            })
            if (cancelable) {
                addView(Button(activity).apply {
                    tag = "cancel"; text = "取消"
                    setOnClickListener {
                        dialog.dismiss()
                        listener.onCancel()
                    }
                })
            }
        }
        dialog.setCancelable(false)
        dialog.setContentView(panel)
        dialog.show()
    }

    companion object {
        private val instance = RealNameManager()

        @JvmStatic
        fun getInstance(): RealNameManager = instance
    }
}
