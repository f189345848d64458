/*
 * Routes notice, announcement and pop-image requests to the NoticeHandler and NoticePicHandler
 * singletons, and keeps the cached notice dialogs in step with the app's lifecycle. The init block
 * hooks app and activity lifecycle events: dialogs flagged true in the dialog cache are hidden
 * when the app goes to the background and shown again on resume. init(context) must run before the
 * handlers are used, because it attaches the context and installs an interceptor for web joypad
 * calls. Dispatcher turns string-named bridge calls into calls on this object. The language, the
 * animation flag and the listener list are kept here for the rest of the module to read.
 */
package com.torvinor.module.notice

import android.app.Application
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.basewebview.WebViewVolume
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.INoticeModule
import org.json.JSONObject
import java.util.Observer

object NoticeModule : INoticeInternal {

    /**
     * Runs once, the first time the object is touched, so the lifecycle observers exist even
     * before init(context) is called.
     */
    init {
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onForeground() {
                ComboLog.d("onAppForward")
            }

            override fun onBackground() {
                ComboLog.d("onAppBackground")
                // Only entries whose value is true are hidden. The value itself is left unchanged,
                // so the same entries are shown again on ON_RESUME.
                NoticeHandler.getInstance().dialogCache.forEach {
                    ComboLog.d("onAppBackground:${it.key.isShowing}, ${it.value}")
                    if (it.value) {
                        ComboLog.d("dialog hide:${it.key}")
                       it.key.hide()
                    }
                }
                NoticePicHandler.getInstance().onAppBackground()
            }
        })
        LifecycleManager.registerActivityObserver (Observer { _, status ->
            when (status) {
                ActivityStatus.ON_RESUME -> {
                    NoticeHandler.getInstance().dialogCache.forEach {
                        ComboLog.d("onResume:${it.key}, ${it.key.isShowing}, ${it.value}")
                        if (it.value) {
                            ComboLog.d("dialog show")
                            // show() is posted through mMainHandler, so it runs as a later message
                            // on that handler's looper rather than inside this observer call.
                            NoticeHandler.getInstance().mMainHandler.post {
                                it.key.show()
                            }
                        }
                    }
                    NoticePicHandler.getInstance().onResume()
                }
                ActivityStatus.ON_DESTROY -> {
                }
                else -> {
                }
            }
        })
    }

    override fun init(context: Application) {
        NoticeHandler.getInstance().attachBaseContext(context)
        // For calls to module "web" with one of the three joypad method names, the params are
        // first copied into NoticeHandler. process() then runs for every invocation, so
        // intercepted calls still reach their normal target.
        ComboInternal.registerInvokeInterceptor { invocation ->
            if (invocation.invokePath.moduleName == "web") {
                when(invocation.invokePath.methodName) {
                    "set_joypad_type" -> NoticeHandler.getInstance().setJoYPadType(invocation.invokePath.params)
                    "set_joypad_enable" -> NoticeHandler.getInstance().setJoYPadEnable(invocation.invokePath.params)
                    "set_joypad_exchange" -> NoticeHandler.getInstance().setJoYPadExchange(invocation.invokePath.params)
                }
            }
            invocation.process(invocation.invokePath)
        }
    }

    override fun showPopNotice(): String {
        return NoticeHandler.getInstance().showPopNotice().toString()
    }

    override fun showPopImageWithoutReturn(params: String?) {
        // Only the exact, case-sensitive string "true" turns the flag on. Null, "True" or "1" all
        // give false.
        NoticePicHandler.getInstance().showPopImage(params == "true")
    }

    override fun showPopImage(params: String?): String {
        return NoticePicHandler.getInstance().showPopImage(params == "true").toString()
    }

    override fun showNotice(showWithoutAnimator: Boolean, callback: IInvokeCallback) {
        // The flag is stored before open(), so the handler can read
        // announcementShowWithoutAnimator when it builds the notice.
        announcementShowWithoutAnimator = showWithoutAnimator
        NoticeHandler.getInstance().open(callback)
    }

    override fun setNoticeUrl(params: String?) {
        // Passes false as the second argument, unlike setUrls, which uses initUrl's default.
        NoticeHandler.getInstance().initUrl(params, false)
    }

    override fun closeNotice(params: String?) {
        NoticeHandler.getInstance().closeNotice()
    }

    /**
     * Stays "zh-cn" until setLanguage is called.
     */
    internal var language: String = "zh-cn"
        private set

    /**
     * Returns the live list, not a copy, so callers see later register and unregister calls.
     */
    internal fun getOnAnnouncementEvents(): ArrayList<INoticeModule.IOnAnnouncementEvent> {
        return onAnnouncementEvents
    }

    /**
     * Registering the same listener twice adds it twice. remove() takes out only the first match.
     */
    private val onAnnouncementEvents: ArrayList<INoticeModule.IOnAnnouncementEvent> = ArrayList()

    internal var announcementShowWithoutAnimator = true
        private set

    override fun showAnnouncementWithSpecificParams(
        showWithoutAnimator: Boolean,
        params: HashMap<String, String>,
        eventHandler: INoticeModule.IAnnouncementHandler
    ) {
        announcementShowWithoutAnimator = showWithoutAnimator
        NoticeHandler.getInstance().showAnnouncementWithSpecificParams(params, eventHandler)
    }

    override fun registerOnAnnouncementEvent(event: INoticeModule.IOnAnnouncementEvent) {
        onAnnouncementEvents.add(event)
    }

    override fun unregisterOnAnnouncementEvent(event: INoticeModule.IOnAnnouncementEvent) {
        onAnnouncementEvents.remove(event)
    }

    override fun setUrls(params: String?) {
        NoticeHandler.getInstance().initUrl(params)
    }

    override fun levelUp(params: String?) {
        NoticeHandler.getInstance().clearAuthKey()
    }

    override fun logout() {
        // Clears the auth-key cache map directly, whereas levelUp goes through clearAuthKey().
        NoticeHandler.getInstance().cacheAuthKeyMap.clear()
    }

    override fun setServerID(params: String?) {
        NoticeHandler.getInstance().setServerId()
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become "", and text that is not valid JSON becomes an empty object.
            // JSONObject("") throws, so an empty string also ends up as {}.
            @Suppress("NAME_SHADOWING") val params = params ?: ""
            val json = try {
                JSONObject(params)
            } catch (ex: Exception) {
                JSONObject()
            }
            when (functionName) {
                "show_notice" -> {
                    // A missing key gives optBoolean false, so bridge calls default to animating,
                    // even though the field itself starts as true.
                    showNotice(
                        json.optBoolean("showWithoutAnimator"),
                        DefaultInvokeCallback(
                            index,
                            "show_notice"
                        )
                    )
                    return
                }

                "set_notice_url" -> {
                    // The raw params string is passed on, not the parsed JSON.
                    setNoticeUrl(params)
                    return
                }
                "close_notice" -> {
                    closeNotice(params)
                    return
                }
                "show_pop_image" -> {
                    showPopImageWithoutReturn(params)
                    return
                }
                else -> {
                }
            }
            // Unknown method: report an error to the caller when a callback is expected
            if (index >= 0) {
                val callback = DefaultInvokeCallback(index, "")
                callback.callback(
                    IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                    "no such method: $functionName found in combo."
                )
            }
        }

        /**
         * Returns the handlers' results as strings. For unknown names it returns a JSON error
         * string instead of throwing.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            @Suppress("NAME_SHADOWING") val params = params ?: ""
            val json = try {
                JSONObject(params)
            } catch (ex: Exception) {
                JSONObject()
            }
            when (functionName) {
                "show_pop_notice" ->
                    return showPopNotice()
                "show_pop_image" ->
                    return showPopImage(params)
                else -> {
                }
            }
            // javaClass here is Dispatcher's class, so the message names NoticeModule$Dispatcher.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }

    override fun setPicSwitch(params: String?) {
        // String.toBoolean() accepts "true" in any case, and null maps to false.
        NoticePicHandler.getInstance().setPicSwitch(params?.toBoolean() ?: false)
    }

    override fun setVolume(params: String?) {
        WebViewVolume.setWebViewVolume(params.toIntSafely())
    }

    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {
        this.language = lang
    }
    override fun onGameInitStart() {
    }
    override fun onGameInitSuccess() {
    }
    override fun onGameEnter(userId: String, region: String) {
        NoticeHandler.getInstance().setGameConfig(SDKInfo.game(), SDKInfo.gameBiz())
        // When the picture feature is open, the pop-notice check runs only after downloadPic
        // invokes its callback. Otherwise it runs at once.
        if (NoticePicHandler.getInstance().isOpen) {
            NoticePicHandler.getInstance().downloadPic {
                NoticeHandler.getInstance().hasPopNotice()
            }
        } else {
            NoticeHandler.getInstance().hasPopNotice()
        }
    }

    override fun onGameExit() {
    }
    override fun onGameReconnection() {
    }
}
