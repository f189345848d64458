// Stands in for the login SDK's login screen (com.landaRen.sdk.platform, not to be had): a plain
// panel over the game's activity with account and password, or phone and SMS code, and the one-key
// (the phone's own number, through the carrier) and TapTap logins of the combo SDK's passport module.
// Its buttons call the passport layer Porte; a refused login shows the passport's message and lets
// the player try again, and closing the panel cancels the login. Views carry tags ("account",
// "password", "login", "phone", "code", "send_code", "sms_login", "one_key", "taptap", "guest_login",
// "close", "message") so a run can fill them in. "游客登录" logs the device in as the login SDK's guest. A login the passport wants a face check for goes through
// Porte's real-person page first.
package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.landaRen.sdk.platform.MDKInternal
import com.rentezo.ui.custom.LocalPhoneLoginAction
import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback

internal class LoginView(
    private val activity: Activity,
    private val onLogin: (Account) -> Unit,
    private val onCancel: () -> Unit,
    private val onGuest: (() -> Unit)? = null
) {

    private val root = FrameLayout(activity)
    private val message = TextView(activity)

    fun show() {
        // as its screen opens, the login SDK has the carrier pre-fetch the phone's number for one-key login
        LocalPhoneLoginAction.invoke()
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(40, 40, 40, 40)
        }
        panel.addView(TextView(activity).apply {
            text = "账号登录"
            textSize = 20f
            setTextColor(Color.BLACK)
        })
        // the passport's refusal shows under the title, where a small screen still shows it
        message.tag = "message"
        message.setTextColor(Color.RED)
        panel.addView(message)
        val account = input("account", "账号 / 手机号 / 邮箱", InputType.TYPE_CLASS_TEXT)
        val password = input("password", "密码", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        panel.addView(account)
        panel.addView(password)
        panel.addView(button("login", "登录", Color.rgb(58, 130, 246)) {
            message.text = ""
            Porte.login(activity, account.text.toString(), password.text.toString(), loginCallback())
        })
        panel.addView(TextView(activity).apply {
            text = "短信登录"
            textSize = 16f
            setTextColor(Color.BLACK)
        })
        val phone = input("phone", "手机号", InputType.TYPE_CLASS_PHONE)
        val code = input("code", "验证码", InputType.TYPE_CLASS_NUMBER)
        panel.addView(phone)
        panel.addView(code)
        panel.addView(button("send_code", "获取验证码", Color.rgb(107, 114, 128)) {
            message.text = ""
            Porte.loginSendPhoneCaptcha(activity, AREA_CODE, phone.text.toString(), object : ISendCaptchaCallback {
                override fun onSuccess(isNew: Boolean, count: Int) {
                    message.text = "验证码已发送"
                }

                override fun onFailed(code: Int, msg: String?) {
                    showError(code, msg)
                }

                override fun onCancel() {
                }
            })
        })
        panel.addView(button("sms_login", "短信登录", Color.rgb(34, 160, 90)) {
            message.text = ""
            Porte.login(activity, AREA_CODE, phone.text.toString(), code.text.toString(), loginCallback())
        })
        val others = LinearLayout(activity)
        others.addView(button("one_key", "本机号码一键登录", Color.rgb(124, 58, 237)) {
            message.text = ""
            oneKeyLogin()
        })
        others.addView(button("taptap", "TapTap 登录", Color.rgb(20, 184, 166)) {
            message.text = ""
            MDKInternal.passportPlatform()?.taptapVerify(activity, loginCallback())
        })
        panel.addView(others)
        onGuest?.let { guest ->
            panel.addView(button("guest_login", "游客登录", Color.rgb(120, 90, 200)) {
                message.text = ""
                guest()
            })
        }
        panel.addView(button("close", "关闭", Color.rgb(220, 38, 38)) {
            dismiss()
            onCancel()
        })
        root.setBackgroundColor(Color.argb(160, 0, 0, 0))
        root.isClickable = true
        root.addView(ScrollView(activity).apply { addView(panel) }, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        activity.addContentView(root, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun dismiss() {
        (root.parent as? ViewGroup)?.removeView(root)
    }

    /** The phone's number from the carrier first (shown masked), then the one-key login with it. */
    private fun oneKeyLogin() {
        val passport = MDKInternal.passportPlatform() ?: return showError(-1, null)
        passport.oneKeyLoginGetPhone(object : IOneKeyLoginGetPhoneCallback {
            override fun onSuccess(phoneInfo: OneKeyLoginInfo) {
                message.text = phoneInfo.number.orEmpty()
                passport.oneKeyLogin(activity, loginCallback())
            }

            override fun onFailed(code: Int, msg: String) {
                showError(code, msg)
            }
        }, 4)
    }

    private fun loginCallback() = object : ILoginCallback {
        override fun onSuccess(account: Account?) {
            if (account == null) {
                showError(-1, null)
                return
            }
            if (account.needRealPerson) {
                // the passport asks for a face check of this player first: Porte's real-person page
                Porte.realPerson(activity, "login", "", object : IPorteRealPersonCallback {
                    override fun onSuccess(actionType: String?, actionTicket: String?) {
                        dismiss()
                        onLogin(account)
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        showError(errorCode, errorMsg)
                    }

                    override fun onSkip() {
                        showError(-1, "实人认证未通过")
                    }
                })
                return
            }
            dismiss()
            onLogin(account)
        }

        override fun onFailed(code: Int, msg: String?) {
            showError(code, msg)
        }

        override fun onCancel(code: Int) {
            showError(code, null)
        }
    }

    private fun showError(code: Int, msg: String?) {
        message.text = if (msg.isNullOrEmpty()) "登录失败 ($code)" else "$msg ($code)"
    }

    private fun input(tag: String, hint: String, type: Int) = EditText(activity).apply {
        this.tag = tag
        this.hint = hint
        inputType = type
        setTextColor(Color.BLACK)
        minWidth = 600
    }

    private fun button(tag: String, label: String, color: Int, action: () -> Unit): View = Button(activity).apply {
        this.tag = tag
        text = label
        setTextColor(Color.WHITE)
        setBackgroundColor(color)
        setOnClickListener { action() }
    }

    private companion object {
        const val AREA_CODE = "+86"
    }
}
