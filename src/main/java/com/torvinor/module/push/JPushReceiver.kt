/*
 * Receives JPush callbacks and turns them into app actions. Opening a notification parses its JSON
 * extras, reports a local or remote push through InvokeNotify, clears the badge and brings up the
 * launcher activity. Tag results answer the pending requests held in JPushPush.tagQueue, matched
 * by sequence number. The remaining callbacks only log or defer to the superclass. Every method
 * first consults the shared m__m: when it is set and reports that method's own index as
 * redirected, the call and its arguments go to invocationDispatch and the body is skipped, with
 * indices 0 to 10 each used by exactly one method.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.impl.JPushPush
import com.torvinor.support.base.utils.ActivityUtils
import com.landaren.combo.framework.InvokeNotify
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject

internal class JPushReceiver : JPushMessageReceiver() {

    /**
     * 点击通知回调
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        // Index 0: when redirected, the dispatcher gets this receiver plus the original context
        // and message, and nothing below runs.
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                rd.invocationDispatch(0, this, context, message)
                return
            }
        }
        ComboLog.i("[onNotifyMessageOpened] $message")
        // These defaults stand whenever the extras are empty, lack a key or are not valid JSON:
        // empty ext, remote push and no recall tag.
        var ext = ""
        var localTag = false
        var recallTag = ""
        if (!TextUtils.isEmpty(message?.notificationExtras)) {
            try {
                // optString yields an empty string and optBoolean false for absent keys, so
                // partial extras are fine. A JSONException from malformed text is caught and
                // logged, keeping the defaults, so the notify and launch below still happen.
                val obj = JSONObject(message?.notificationExtras)
                ext = obj.optString(PushConst.Keys.REMOTE_EXT)
                localTag = obj.optBoolean(PushConst.Keys.LOCAL_TAG)
                recallTag = obj.optString(PushConst.Keys.PUSH_TAG)
            } catch (e: JSONException) {
                ComboLog.w("onNotifyMessageOpened parse json failed ,maybe the ext key is not mihoyo_ext", e)
            }
        }
        // Title and content come straight from the message and are null if the message is null;
        // the three pairs are spread as varargs into the notify call.
        val pushInfo = arrayOf(
            PushConst.PushInfo.TITLE to message?.notificationTitle,
            PushConst.PushInfo.CONTENT to message?.notificationContent,
            PushConst.PushInfo.EXT to ext
        )
        // Example: extras with PushConst.Keys.LOCAL_TAG set to true report
        // NOTIFY_RECEIVE_LOCAL_PUSH; extras without that key, or no extras at all, report
        // NOTIFY_RECEIVE_REMOTE_PUSH.
        if (localTag) {
            InvokeNotify.notify(PushConst.FuncName.NOTIFY_RECEIVE_LOCAL_PUSH, *pushInfo)
        } else {
            InvokeNotify.notify(PushConst.FuncName.NOTIFY_RECEIVE_REMOTE_PUSH, *pushInfo)
        }
        // The badge count is set to 0 outright, not decremented; the dismiss callback does the
        // same.
        JPushInterface.setBadgeNumber(context, 0)
        // An empty recallTag launches the activity without the push-tag extra.
        startMainActivity(context, recallTag)
    }

    /**
     * 到达通知回调
     */
    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        m__m?.let { rd ->
            if (rd.isRedirect(1)) {
                rd.invocationDispatch(1, this, context, message)
                return
            }
        }
        ComboLog.d("[onNotifyMessageArrived] ${message!!}")
    }

    /**
     *  通知消失 回调
     */
    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        m__m?.let { rd ->
            if (rd.isRedirect(2)) {
                rd.invocationDispatch(2, this, context, message)
                return
            }
        }
        ComboLog.d("[onNotifyMessageDismiss] ${message!!}")
        JPushInterface.setBadgeNumber(context, 0)
    }

    /**
     * 注册回调
     */
    override fun onRegister(context: Context?, registrationId: String?) {
        m__m?.let { rd ->
            if (rd.isRedirect(3)) {
                rd.invocationDispatch(3, this, context, registrationId)
                return
            }
        }
        ComboLog.d("[onRegister] ${registrationId!!}")
    }

    /**
     * 连接回调
     */
    override fun onConnected(context: Context?, isConnected: Boolean) {
        m__m?.let { rd ->
            if (rd.isRedirect(4)) {
                rd.invocationDispatch(4, this, context, isConnected)
                return
            }
        }
        ComboLog.d("[onConnected] $isConnected")
    }

    /**
     * 设置alias回调
     */
    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        m__m?.let { rd ->
            if (rd.isRedirect(5)) {
                rd.invocationDispatch(5, this, context, jPushMessage)
                return
            }
        }
        // Superclass handling runs first; alias results are only logged and never touch
        // JPushPush.tagQueue, so this receiver sends no reply for alias requests.
        super.onAliasOperatorResult(context, jPushMessage)
        ComboLog.d("[onAliasOperatorResult] -> $jPushMessage")
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        m__m?.let { rd ->
            if (rd.isRedirect(6)) {
                rd.invocationDispatch(6, this, context, cmdMessage)
                return
            }
        }
        ComboLog.d("[onCommandResult] $cmdMessage")
        cmdMessage?.let {
            // Only command 10000 carrying a non-null extra bundle is examined; its token string
            // and numeric platform code are read purely for the log.
            if (cmdMessage.cmd == 10000 && cmdMessage.extra != null) {
                val token = cmdMessage.extra.getString("token")
                // Platform codes 1 to 6 and 8 map to display names; 7 or any other value logs as
                // unknown.
                val pn = when (cmdMessage.extra.getInt("platform")) {
                    1 -> "小米"
                    2 -> "华为"
                    3 -> "魅族"
                    4 -> "OPPO"
                    5 -> "VIVO"
                    6 -> "ASUS"
                    8 -> "FCM"
                    else -> "unknown"
                }
                ComboLog.d("获取到 $pn 的token:$token")
            }
        }
    }

    /**
     * 给tag设置回调
     */
    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        m__m?.let { rd ->
            if (rd.isRedirect(7)) {
                rd.invocationDispatch(7, this, context, jPushMessage)
                return
            }
        }
        super.onTagOperatorResult(context, jPushMessage)
        // Pending tag requests are keyed by the sequence JPush echoes back; a result whose
        // sequence is null or not in the queue is ignored.
        JPushPush.tagQueue.let {
            jPushMessage?.sequence?.apply {
                if (it.containsKey(this)) {
                    //查询到tag
                    it[this]?.apply {
                        //清空标签的方法返回没有值，手动返回清空成功
                        if (jPushMessage.errorCode != 0) {
                            // Any non-zero errorCode reports PushInvokeResult.FAILED, which is
                            // -201 (BASE -200 minus 1), with a message such as "add_tags failed:
                            // <code>".
                            this.callback(PushInvokeResult.FAILED, this.invokeName() + " failed: " + jPushMessage.errorCode)
                        } else if (this.invokeName() == PushConst.FuncName.CLEAR_TAGS) {
                            // The match is on the value "clean_tags"; this success reply carries
                            // no tags data.
                            this.callbackSuccess("clear_tags success")
                        } else {
                            // Every other operation succeeds with the returned tags attached under
                            // "tags", for example "get_all_tags success".
                            this.callbackSuccess(this.invokeName() + " success", "tags" to jPushMessage.tags)
                        }
                        // Removal after the callback means each sequence is answered once; a
                        // repeated result for it finds no entry.
                        it.remove(jPushMessage.sequence)
                    }
                }
            }
        }
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        m__m?.let { rd ->
            if (rd.isRedirect(8)) {
                rd.invocationDispatch(8, this, context, jPushMessage)
                return
            }
        }
        super.onCheckTagOperatorResult(context, jPushMessage)
        JPushPush.tagQueue.let {
            // The lookup by sequence works as in onTagOperatorResult; no matching entry means no
            // callback.
            val pendingCallback = jPushMessage?.sequence?.let { seq -> it[seq] }
            pendingCallback?.let { callback ->
                val bindSuc = jPushMessage?.tagCheckStateResult == true
                //绑定成功
                val code = if (bindSuc) 0 else PushInvokeResult.FAILED
                // Only tagCheckStateResult decides the reply: true gives code 0 and "存在", anything
                // else gives FAILED (-201) and "不存在"; errorCode is not read here.
                val msg = if (bindSuc) "存在" else "不存在"
                callback.callback(code, msg)
                JPushPush.tagQueue.remove(jPushMessage?.sequence)
            }
        }
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        m__m?.let { rd ->
            if (rd.isRedirect(9)) {
                rd.invocationDispatch(9, this, context, jPushMessage)
                return
            }
        }
        // Only the superclass handling runs; there is no log and no queue reply.
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    private fun startMainActivity(myContext: Context?, recallTag: String) {

        m__m?.let { rd ->
            if (rd.isRedirect(10)) {
                rd.invocationDispatch(10, this, myContext, recallTag)
                return
            }
        }
        // A null context, or no launcher activity resolved for it, ends the method with nothing
        // started.
        if (myContext == null) {
            return
        }
        val launcherActivity = ActivityUtils.getLauncherActivity(myContext) ?: return
        // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP with
        // SINGLE_TOP hands this intent to an existing launcher instance at the top instead of
        // creating another.
        val mainIntent = Intent(myContext, launcherActivity)
        // 在后台运行中点击通知跳转不重启 activity
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (recallTag.isNotEmpty()) {
            // The recall tag travels under the same PushConst.Keys.PUSH_TAG key it was read from
            // in the notification extras.
            mainIntent.putExtra(PushConst.Keys.PUSH_TAG, recallTag)
        }
        myContext.startActivity(mainIntent)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
