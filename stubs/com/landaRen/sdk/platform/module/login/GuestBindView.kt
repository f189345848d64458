// Stands in for the login SDK's guest pieces (com.landaRen.sdk.platform, not to be had): its guest
// server calls (GuestStandIn, reached through the setting "mdk.guest_base_url") and the plain panel
// over the game's activity where a guest binds a phone: phone, SMS code, "获取验证码", "绑定", "关闭".
// A refusal shows the server's message and lets the player try again. Views carry tags
// ("bind_phone", "bind_code", "bind_send_code", "bind", "bind_close", "bind_message").
package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

internal object GuestServer {

    private val client = OkHttpClient()

    /** POSTs body to the guest server's api; answers (retcode, message, data) on the main thread. */
    fun call(api: String, body: JSONObject, answer: (Int, String, JSONObject?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        val base = System.getProperty("mdk.guest_base_url") ?: ""
        val request = Request.Builder().url(base + api)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { answer(-1, "网络异常，请检查网络环境后再试", null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    JSONObject(response.body?.string() ?: "")
                } catch (e: Exception) {
                    JSONObject().put("retcode", -1).put("message", "网络异常，请检查网络环境后再试")
                }
                main.post { answer(json.optInt("retcode", -1), json.optString("message"), json.optJSONObject("data")) }
            }
        })
    }
}

internal class GuestBindView(
    private val activity: Activity,
    private val guestToken: String,
    private val onBound: (guestId: String, aid: String, token: String) -> Unit,
    private val onClose: () -> Unit
) {

    private val root = FrameLayout(activity)
    private val message = TextView(activity)

    fun show() {
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(40, 40, 40, 40)
        }
        panel.addView(TextView(activity).apply {
            text = "绑定手机号"
            textSize = 20f
            setTextColor(Color.BLACK)
        })
        val phone = EditText(activity).apply { tag = "bind_phone"; hint = "手机号"; inputType = InputType.TYPE_CLASS_PHONE; minWidth = 600 }
        val code = EditText(activity).apply { tag = "bind_code"; hint = "验证码"; inputType = InputType.TYPE_CLASS_NUMBER; minWidth = 600 }
        panel.addView(phone)
        panel.addView(code)
        panel.addView(button("bind_send_code", "获取验证码", Color.rgb(107, 114, 128)) {
            message.text = ""
            GuestServer.call("guest/sendCaptcha", JSONObject().put("token", guestToken).put("area_code", AREA_CODE)
                .put("mobile", phone.text.toString())) { retcode, msg, _ ->
                message.text = if (retcode == 0) "验证码已发送" else "$msg ($retcode)"
            }
        })
        panel.addView(button("bind", "绑定", Color.rgb(58, 130, 246)) {
            message.text = ""
            GuestServer.call("guest/bind", JSONObject().put("token", guestToken).put("area_code", AREA_CODE)
                .put("mobile", phone.text.toString()).put("captcha", code.text.toString())) { retcode, msg, data ->
                if (retcode == 0 && data != null) {
                    dismiss()
                    onBound(data.optString("guest_id"), data.optString("aid"), data.optString("token"))
                } else {
                    message.text = "$msg ($retcode)"
                }
            }
        })
        panel.addView(button("bind_close", "关闭", Color.rgb(220, 38, 38)) {
            dismiss()
            onClose()
        })
        message.tag = "bind_message"
        message.setTextColor(Color.RED)
        panel.addView(message)
        root.setBackgroundColor(Color.argb(160, 0, 0, 0))
        root.isClickable = true
        root.addView(panel, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        activity.addContentView(root, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun dismiss() {
        (root.parent as? ViewGroup)?.removeView(root)
    }

    private fun button(tag: String, label: String, color: Int, action: () -> Unit) = Button(activity).apply {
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
