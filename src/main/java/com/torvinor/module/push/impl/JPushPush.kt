/*
 * Bridges game calls to the JPush SDK: a dispatcher maps function names to methods that set or
 * query tags and aliases and schedule local notifications. Each such method goes through
 * checkInit, which runs the work only after realInit has started the SDK. realInit needs two
 * inputs that may arrive in either order: onGameInitSuccess setting hasGameInit, and
 * pushSwitchConfig deciding from the server value or its saved copy whether push is on. Both call
 * realInit, so whichever comes later performs the start-up. Tag requests are numbered from
 * sequence, and tagQueue keeps their callbacks under that number.
 */
package com.torvinor.module.push.impl

import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushLocalNotification
import com.torvinor.framework.trace.JPushTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.BasePushModuleImpl
import com.torvinor.openapi.ComboApplication
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.agconnect.config.LazyInputStream
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object JPushPush : BasePushModuleImpl() {

    /**
     * Set by init to the Application and passed to every SDK call, so init must run before
     * realInit or any request.
     */
    internal var context: Context? = null

    /**
     * Stays null until pushSwitchConfig runs; realInit treats null the same as false and does not
     * start the SDK.
     */
    private var needInitJPushFromConfig: Boolean? = null
    private var hasGameInit = false // 已经初始化游戏
    var isInit = false


    /**
     * Request number handed to the SDK for tag operations; it only grows, so numbers are not
     * reused while callbacks wait in tagQueue.
     */
    @Volatile
    var sequence = 0

    /**
     * Holds callbacks waiting for a tag result, keyed by the sequence number sent with the
     * request.
     */
    val tagQueue =
        ConcurrentHashMap<Int, IInvokeCallback>()

    fun setAlias(params: String?, callback: IInvokeCallback) {
        checkInit(JPushPushSetAliasClosure(params, callback))
    }

    fun deleteAlias(params: String?, callback: IInvokeCallback) {
        checkInit(
            JPushPushDeleteAliasClosure(params, callback)
        )
    }

    fun setTags(params: String?, callback: IInvokeCallback) {
        checkInit(
            JPushPushSetTagsClosure(params, callback)
        )
    }

    fun addTags(params: String?, callback: IInvokeCallback) {
        // When the SDK is not started, the callback is never stored, so the caller gets no reply
        // from this path.
        checkInit {
            val parseTags: Set<String> = parseTags(params)
            JPushInterface.addTags(context, sequence, parseTags)
            // Post-increment returns the old value, so the key matches the number just passed to
            // the SDK: with sequence 5 the SDK gets 5, the callback is stored under 5 and sequence
            // becomes 6.
            val seq = sequence++
            tagQueue[seq] = callback

        }
    }

    fun deleteTags(params: String?, callback: IInvokeCallback) {
        checkInit(
            JPushPushDeleteTagsClosure(params, callback)
        )
    }

    fun clearTags(params: String?, callback: IInvokeCallback) {
        checkInit(JPushPushClearTagsClosure(callback))
    }

    fun getAllTags(params: String?, callback: IInvokeCallback) {
        checkInit(JPushPushGetAllTagsClosure(callback))
    }

    fun checkTagBindStatus(params: String?, callback: IInvokeCallback) {
        checkInit(JPushPushCheckTagBindStatusClosure(params, callback))
    }

    fun addLocalNotification(params: String?) {
        checkInit {
            val paramJson = json2Map(params)
            // Both keys are required; content, title and ext are optional.
            if (!paramJson.keys.contains("notification_id") || !paramJson.keys.contains("time")) {
                ComboLog.w("notification id is null or time is null")
                return@checkInit
            }
            val localNotification = JPushLocalNotification()
            localNotification.builderId = 1L
            localNotification.content = paramJson["content"].toString()
            localNotification.title = paramJson["title"].toString()
            localNotification.notificationId = getLongSaft(paramJson["notification_id"].toString())
            // The incoming time is scaled by 1000, for example 60 becomes 60000, so callers give
            // seconds and the SDK gets milliseconds.
            localNotification.broadcastTime = getLongSaft(paramJson["time"].toString()) * 1000

            // A missing "ext" key is wrapped as empty text, so the notification still carries
            // "local_tag".
            var ext = paramJson["ext"]?.toString()
            // A non-empty ext is wrapped too, giving an object that holds the original text under
            // the wrapper key plus local_tag set to true.
            if (ext == null || !TextUtils.isEmpty(ext)) {
                val jsonObject = JSONObject()
                jsonObject.put("mihoyo_ext", ext ?: "")
                jsonObject.put("local_tag", true)
                ext = jsonObject.toString()
            } else {
                ext = "{}"
            }
            localNotification.extras = ext
            JPushInterface.addLocalNotification(context, localNotification)
        }
    }

    fun removeLocalNotification(params: String?) {
        checkInit(JPushPushRemoveLocalNotificationClosure(params))

    }

    fun clearLocalNotification(params: String?) {
        checkInit(JPushPushClearLocalNotificationClosure)
    }

    /**
     * A null argument means the server sent no switch, so the last saved value decides; a non-null
     * value is saved first, so later null calls reuse it.
     */
    override fun pushSwitchConfig(serverConfig: Boolean?) {
        // 服务器是没有配置传过来  走本地配置 准
        if (serverConfig == null) {
            val configSp = PreferenceTools.getString(
                ComboApplication.getContext(),
                "mihoyo_jpush_server_config_switch"
            )
            if (hasGameInit) {
                JPushTracker.traceJPush(JPushTracker.JPushEvent(3), HashMap<String, Any>().apply {
                    val isSaved = !TextUtils.isEmpty(configSp)
                    this["if_save"] = isSaved.toString()
                    if (isSaved) {
                        this["status"] = if (configSp.equals("true")) "open" else "close"
                    }
                })
            }
            // Any saved text other than exactly "true", including nothing saved, leaves push off.
            needInitJPushFromConfig = configSp.equals("true")
        } else {
            PreferenceTools.saveString(
                ComboApplication.getContext(),
                "mihoyo_jpush_server_config_switch",
                serverConfig.toString()
            )
            if (hasGameInit) {
                JPushTracker.traceJPush(JPushTracker.JPushEvent(2), HashMap<String, Any>().apply {
                    this["status"] = if (serverConfig == true) "open" else "close"
                })
            }
            needInitJPushFromConfig = serverConfig
        }
        // Runs after every switch update, but it starts the SDK at most once, and only once the
        // game init has also succeeded.
        realInit()
    }

    /**
     * Only stores the context and registers the observer; the SDK itself starts later in realInit.
     */
    override fun init(context: Application) {
        this.context = context
        LifecycleManager.registerActivityObserver(JPushPushInitClosure)

    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun onGameInitStart() {
    }

    /**
     * Set before realInit so the check inside it can pass if the switch has already turned push
     * on.
     */
    override fun onGameInitSuccess() {
        hasGameInit = true
        realInit()
    }

    // 服务器配置switch
    @Synchronized
    private fun realInit() {
        // Synchronized together with this guard, so concurrent calls from the switch and the game
        // init cannot start the SDK twice.
        if (isInit) {
            ComboLog.w("real init duplicate")
            return
        }
        if (hasGameInit && needInitJPushFromConfig == true) {
            ComboLog.i("start init jpush")

            //注意华为的json配置和init方法放置的位置
            try {
                // The Huawei config overlay is loaded from assets before JPushInterface.init; a
                // missing asset returns null and is only logged.
                val config = AGConnectServicesConfig.fromContext(context)
                config.overlayWith(object : LazyInputStream(context) {
                    override fun get(context: Context): InputStream? {
                        return try {
                            context.assets.open("agconnect-services.json")
                        } catch (ioe: IOException) {
                            ComboLog.i("huawei assets not exist")
                            null
                        }
                    }
                })
            } catch (t: Throwable) {
                ComboLog.i("huawei jar not exist")
            }

            // Wake-up, debug logging and location features are turned off, and the badge is reset
            // to zero before any request runs.
            JCoreInterface.setWakeEnable(context, false)
            JPushInterface.setDebugMode(false)
            JPushInterface.setLbsEnable(context, false)
            JPushInterface.init(context)
            JPushInterface.setBadgeNumber(context, 0)
            // Set last, so checkInit lets requests through only after every start-up call above
            // has returned.
            isInit = true
        } else {
            ComboLog.w("real init but not agree user agreement:$hasGameInit or not get config:$needInitJPushFromConfig")
        }

    }

    override fun onGameReconnection() {
    }

    override fun onGameEnter(userId: String, region: String) {
        checkInit(JPushPushOnGameEnterClosure)
    }

    override fun onGameExit() {
    }

    /**
     * Requests made before start-up are only logged and dropped; nothing is queued to run later.
     */
    private fun checkInit(callback: () -> Unit) {
        if (!isInit) {
            ComboLog.d("game not init | can not use jpush service")
        } else {
            callback.invoke()
        }
    }

    /**
     * Entry point for calls by name; each known name is sent to the matching method with a
     * DefaultInvokeCallback built from functionIndex and that name, while the notification calls
     * get no callback.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, functionIndex: Int) {
            // Null params become empty text, so every method sees non-null input.
            val arg = params ?: ""
            try {
                JSONObject(arg)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "add_tags" -> {
                    JPushPush.addTags(arg, DefaultInvokeCallback(functionIndex, "add_tags"))
                }
                "delete_tags" -> {
                    JPushPush.deleteTags(arg, DefaultInvokeCallback(functionIndex, "delete_tags"))
                }
                "clean_tags" -> {
                    JPushPush.clearTags(arg, DefaultInvokeCallback(functionIndex, "clean_tags"))
                }
                "add_local_notification" -> {
                    JPushPush.addLocalNotification(arg)
                }

                "remove_local_notification" -> {
                    JPushPush.removeLocalNotification(arg)
                }
                "check_tag_bind_state" -> {
                    JPushPush.checkTagBindStatus(
                        arg,
                        DefaultInvokeCallback(functionIndex, "check_tag_bind_state")
                    )
                }
                "delete_alias" -> {
                    JPushPush.deleteAlias(arg, DefaultInvokeCallback(functionIndex, "delete_alias"))
                }
                "get_all_tags" -> {
                    JPushPush.getAllTags(arg, DefaultInvokeCallback(functionIndex, "get_all_tags"))
                }
                "clear_local_notification" -> {
                    JPushPush.clearLocalNotification(arg)
                }
                "set_alias" -> {
                    JPushPush.setAlias(arg, DefaultInvokeCallback(functionIndex, "set_alias"))
                }
                "set_tags" -> {
                    JPushPush.setTags(arg, DefaultInvokeCallback(functionIndex, "set_tags"))
                }
                else -> {
                    // A negative functionIndex means the caller expects no reply, so an unknown
                    // name is then ignored silently.
                    if (functionIndex >= 0) {
                        DefaultInvokeCallback(functionIndex, "").callback(
                            IInvokeCallback.INVOKE_NO_SUCH_METHOD, "no such method: " + functionName +
                                    " found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val s = params ?: ""
            try {
                JSONObject(s)
            } catch (e: Exception) {
                JSONObject()
            }
            // No function here returns a value, so every name gets the same "no such method" JSON
            // with ret -10 and this class's name.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }

    }

    /**
     * Reads params as a JSON array of tags; a LinkedHashSet keeps first-seen order and drops
     * repeats, so ["a","b","a"] gives {a, b}.
     */
    fun parseTags(params: String?): Set<String> {
        val tags = LinkedHashSet<String>()
        try {
            val tagArray = JSONArray(params)
            val length = tagArray.length()
            for (i in 0 until length) {
                tags.add(tagArray.optString(i))
            }
        } catch (e: JSONException) {
            ComboLog.w(e)
        }
        return tags
    }

}
