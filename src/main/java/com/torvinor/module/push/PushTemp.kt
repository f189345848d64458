/*
 * Defines the template for a push implementation. Each open method here only offers its call to
 * m__m, so real behaviour comes from a subclass overriding it. registerLifeCycleEvents wires the
 * subclass to app events: activity ON_CREATE goes to init, ON_NEW_INTENT to onNewIntent, and the
 * application attach and create events go to attachBaseContext and appOnCreate. Apart from that
 * wiring, getResultJson is the only method with a body of its own, building the ret/msg/data JSON
 * reply. Indices 0 to 18 of the shared m__m each belong to exactly one method.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ApplicationStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * push模块相关操作
 * 1.实现push模块的客户端相关功能
 * 2.push模块的初始化
 */
abstract class PushTemp {
    /**
     * Spreading *ArrayHelper.EMPTY passes an empty array, so the dispatcher receives no call
     * arguments.
     */
    open fun init() {
        m__m?.let {
            if (it.isRedirect(4)) {
                it.invocationDispatch(4, this, *ArrayHelper.EMPTY)
                return
            }
        }
    }

    open fun gameInit() {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, *ArrayHelper.EMPTY)
                return
            }
        }
    }

    /**
     * 监听生命周期
     */
    fun registerLifeCycleEvents() {
        // Not open, so subclasses cannot replace this wiring; only redirect index 0 can. init runs
        // on every ON_CREATE the observer receives, not only the first, so overrides can be called
        // more than once.
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
        }
        //游戏生命周期回调及application生命周期回调
        LifecycleManager.registerActivityObserver { _, arg ->
            if (arg === ActivityStatus.ON_NEW_INTENT) {
                // Events are told apart by identity with the ActivityStatus constants, and the
                // same object is then cast to read its payload; a missing intent reaches
                // onNewIntent as null.
                val intent = (arg as ActivityStatus).intentData?.intent
                onNewIntent(intent)
            } else if (arg === ActivityStatus.ON_CREATE) {
                //  打开游戏后添加监听
                init()
            }
        }
        // The application observer's first parameter goes unused; only the event payload is
        // forwarded.
        LifecycleManager.registerApplicationObserver { applicationInner, arg ->
            if (arg === ApplicationStatus.ON_ATTACH_BASE_CONTEXT) {
                // Without a context the lambda returns early and attachBaseContext is skipped; in
                // the same way, a missing app skips appOnCreate.
                val context = (arg as ApplicationStatus).attachedContextData?.context ?: return@registerApplicationObserver
                attachBaseContext(context)
            }else if (arg === ApplicationStatus.ON_APP_CREATE) {
                val app = (arg as ApplicationStatus).appCreated?.app ?: return@registerApplicationObserver
                appOnCreate(app)
            }
        }
    }

    /**
     * Activity 收到新 Intent 时回调
     */
    open fun onNewIntent(intent: Intent?) {
        // The base body only redirects, using index 5, and passes along the intent even when it is
        // null.
        m__m?.let {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, intent)
                return
            }
        }
    }

    /**
     * 初始化推送插件
     */
    open fun attachBaseContext(context: Context) {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, context)
                return
            }
        }
    }

    /**
     * Application onCreate 时回调
     */
    open fun appOnCreate(context: Context) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, context)
                return
            }
        }
    }

    /**
     * game_push - add_local_notification
     * 添加本地通知
     */
    open fun addLocalNotification(params: String?) {
        // Like the other game_push entry points below, params arrive as a nullable raw string and
        // go to the dispatcher untouched; this base class never parses them.
        m__m?.let {
            if (it.isRedirect(15)) {
                it.invocationDispatch(15, this, params)
                return
            }
        }
    }

    /**
     * game_push - set_alias
     * 设置账号别名，用于给设备推送时确认设备id
     */
    open fun setAlias(params: String?) {
        // Index 6; JPushReceiver logs alias results but sends no reply for them.
        m__m?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, params)
                return
            }
        }
    }

    /**
     * game_push - delete_alias
     * 删除当前设备的别名
     */
    open fun deleteAlias(params: String?) {
        m__m?.let {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, params)
                return
            }
        }
    }

    /**
     * game_push - set_tags
     * 添加设备标签，会覆盖之前的设备标签
     */
    open fun setTags(params: String?) {
        // JPushReceiver answers a tag request only when an entry with its sequence is in
        // JPushPush.tagQueue.
        m__m?.let {
            if (it.isRedirect(8)) {
                it.invocationDispatch(8, this, params)
                return
            }
        }
    }

    /**
     * game_push - add_tags
     * 添加设备标签
     */
    open fun addTags(params: String?) {
        m__m?.let {
            if (it.isRedirect(9)) {
                it.invocationDispatch(9, this, params)
                return
            }
        }
    }

    /**
     * game_push - delete_tags
     * 删除指定 Tag
     */
    open fun deleteTags(params: String?) {
        m__m?.let {
            if (it.isRedirect(10)) {
                it.invocationDispatch(10, this, params)
                return
            }
        }
    }

    /**
     * game_push - clean_tags
     * 清空标签
     */
    open fun cleanTags(params: String?) {
        // The matching FuncName, CLEAR_TAGS, gets a fixed "clear_tags success" reply from
        // JPushReceiver, with no tags attached.
        m__m?.let {
            if (it.isRedirect(11)) {
                it.invocationDispatch(11, this, params)
                return
            }
        }
    }

    /**
     * game_push - get_all_tags
     * 获取当前设备的所有 Tag
     */
    open fun getAllTags(params: String?) {
        m__m?.let {
            if (it.isRedirect(12)) {
                it.invocationDispatch(12, this, params)
                return
            }
        }
    }

    /**
     * game_push - check_tag_bind_state
     * 检测一个 Tag 是否已经绑定到当前设备。
     */
    open fun checkTagBindState(params: String?) {
        // The receiver's reply for this check is either 0 with "存在" or -201 with "不存在".
        m__m?.let {
            if (it.isRedirect(13)) {
                it.invocationDispatch(13, this, params)
                return
            }
        }
    }

    /**
     * 进入游戏时调用
     */
    open fun enterGame() {
        m__m?.let {
            if (it.isRedirect(14)) {
                it.invocationDispatch(14, this, *ArrayHelper.EMPTY)
                return
            }
        }
    }

    /**
     * game_push - remove_local_notification
     * 删除指定的推送消息
     */
    open fun removeLocalNotification(params: String?) {
        m__m?.let {
            if (it.isRedirect(16)) {
                it.invocationDispatch(16, this, params)
                return
            }
        }
    }

    /**
     * game_push - clear_local_notification
     * 清空所有的通知
     */
    open fun clearLocalNotifications(params: String?) {
        m__m?.let {
            if (it.isRedirect(17)) {
                it.invocationDispatch(17, this, params)
                return
            }
        }
    }

    /**
     * The defaults produce {"ret":0,"msg":"成功"}, and a failure passes PushInvokeResult.FAILED
     * (-201) as code. When redirected under index 18, the dispatcher's return value is cast to
     * String.
     */
    fun getResultJson(code: Int = 0, msg: String = "成功", data: Map<String, Any>? = null): String {
        m__m?.let {
            if (it.isRedirect(18)) {
                return it.invocationDispatch(18, this, code, msg, data) as String
            }
        }
        // data is added only when it is non-null, so the key is left out rather than set to null;
        // HashMap fixes no key order in the output.
        val resultMap: MutableMap<String, Any> = HashMap()
        resultMap["ret"] = code
        resultMap["msg"] = msg
        if (data != null) {
            resultMap["data"] = data
        }
        return GsonUtils.toString(resultMap)
    }


    /**
     * Shared by all subclasses and instances; while it is null, every method runs its own body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
