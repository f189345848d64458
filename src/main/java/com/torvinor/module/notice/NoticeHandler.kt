/*
 * Keeps one shared handler that builds announcement page URLs, preloads their WebViews and opens
 * them as NoticeDialog windows. It picks the logged-in or logged-out form of each URL by whether
 * the account has both a role id and a server id. The base URL comes from attachBaseContext or
 * initUrl, and until it is set, open fails and the preload paths do nothing. Every dialog made by
 * startUrl goes into dialogCache with a flag telling whether it has been shown, so closeNotice can
 * dismiss them all. After login, cacheLoginUrl marks a pop notice as due and, unless config turns
 * preloading off, builds a hidden dialog in loginCacheDialog that showPopNotice or open later
 * reveals once and clears.
 */
package com.torvinor.module.notice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.entity.GetAuthKeyEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INoticeModule
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * One instance is built by WebViewHolder and reached through instance or getInstance. The private
 * constructor keeps other code from making more, so every field below is shared by all callers.
 */
class NoticeHandler private constructor() {

    companion object {
        val SUCCESS = 0
        @JvmField
        val instance: NoticeHandler = WebViewHolder.holder

        fun getInstance(): NoticeHandler = instance
    }

    object WebViewHolder {
        val holder = NoticeHandler()
    }

    // 本地保存 authkey
    var cacheAuthKeyMap: HashMap<String, GetAuthKeyEntity> = hashMapOf()

    // 缓存的所有的dialog
    var dialogCache: ConcurrentHashMap<NoticeDialog, Boolean> = ConcurrentHashMap()
    /**
     * An empty value makes open and showAnnouncementWithSpecificParams close the uniwebview and
     * return, and stops cacheLoginUrl, setServerId and cacheUnLoginUrl from doing anything.
     */
    private var url: String = ""
    /**
     * Taken from the auth_appid query of the URL given to initUrl; an empty query value keeps the
     * old one. checkState does nothing while this is empty.
     */
    internal var authAppid: String = ""
    /**
     * Only tested for emptiness in checkState; the request itself reads the game from
     * ComboInternal.info().
     */
    private var game: String = ""
    private var gameBiz: String = ""

    // 没显示的登录弹窗
    private var loginCacheDialog: NoticeDialog? = null

    // 是否显示pop
    internal var needShowPopNotice: Boolean = false

    /**
     * Set by open and answered with code 0 by closeNoticeCallback, which then drops it so the same
     * callback is not answered twice from there.
     */
    private var iInvokeCallback: IInvokeCallback? = null

    /**
     * Lets showPopNotice build and show dialogs on the main thread when it is called from another
     * thread.
     */
    val mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Filled from strings by the setJoYPad methods below, where a null string becomes 0 and 0 is
     * the fallback passed to toIntSafely.
     */
    var joyPadEnable: Int = 0
        private set

    var joyPadType: Int = 0
        private set

    var joyPadExchange: Int = 0
        private set

    val joyPadComboEnable: Boolean by lazy(NoticeHandlerJoyPadComboEnableClosure2)

    private fun closeNoticeCallback() {
        iInvokeCallback?.callback(
            0,
            "game close notice"
        )
        // Clearing it means a second closeNotice does not call the same callback again.
        iInvokeCallback = null
    }


    fun attachBaseContext(context: Context) {
        url = NoticeUtils.getAnnounceUrl(context)
    }

    fun setGameConfig(game: String, gameBiz: String) {
        this.game = game
        this.gameBiz = gameBiz
    }

    /**
     * Answers the open callback first, then dismisses every dialog in dialogCache, shown or
     * hidden; the entries stay in the map.
     */
    fun closeNotice() {
        closeNoticeCallback()
        dialogCache.forEach { (t, _) ->
            t.dismiss()
        }
    }

    fun initUrl(params: String?, isSave: Boolean = true) {
        // A null params leaves url and authAppid unchanged, but the preload check below still
        // runs.
        params?.let {
            url = it
            val authId = NoticeUtils.getUriQuery(url, "auth_appid")
            if (!TextUtils.isEmpty(authId)) {
                authAppid = authId!!
            }
            // 是否保存
            if (isSave) {
                NoticeUtils.saveAnnounceUrl(SDKConfig.getInstance().activity, url)
            }
        }
        // Preloading waits for a server id; setServerId covers the other order, when the server id
        // arrives after the URL.
        if (!TextUtils.isEmpty(ComboInternal.accountChannelInternal().getServerId())) {
            cacheUnLoginUrl()
        }
    }

    // 清除本地 authKey 并刷新
    fun clearAuthKey() {
        cacheAuthKeyMap.clear()
        // getUrl calls back before returning, so the page is preloaded again before clearAuthKey
        // returns.
        getUrl {
            cache(it)
        }
    }

    fun setServerId() {
        if (!TextUtils.isEmpty(url)) {
            cacheUnLoginUrl()
        }
    }

    /**
     * WebView 缓存
     */
    internal fun cache(url: String?, isDestroy: Boolean = true): WebView? =
        if (url.isNullOrEmpty()) {
            // Three cases return null without loading anything: no URL, no region, or
            // notice_preload_disable set to exactly "true" in the product config. Only then is the
            // page handed to WebViewManager with isDestroy.
            ComboLog.e("cache url,but the urls are null!")
            null
        } else if (TextUtils.isEmpty(NoticeUtils.getRegion())) {
            ComboLog.e("cache url,but the region are null!")
            null
        } else if (
            if (ConfigCenter.prodConfig().config.containsKey("notice_preload_disable"))
                "true" == ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
            else false
        ) {
            ComboLog.e("cache url,closeNoticePreload true!")
            null
        } else {
            ComboLog.d("cache url is $url")
            WebViewManager.getInstance()
                .cacheUrl(SDKConfig.getInstance().activity, url, isDestroy)
        }


    private fun cacheDialog(url: String, isShow: Boolean = true): NoticeDialog? {
        return startUrl(
            url,
            isShow
        )
    }


    /**
     * Fails fast with -1 when there is no URL or region, closing the uniwebview first. On success
     * the callback is not answered here but passed to the new dialog, and closeNotice answers it
     * later with 0.
     */
    fun open(callback: IInvokeCallback) {
        iInvokeCallback = callback
        if (url.isEmpty()) {
            ComboLog.e("open notice , but the url is empty!")
            closeAnnouncement()
            callback.callback(-1, "url is empty")
            return
        }
        if (TextUtils.isEmpty(NoticeUtils.getRegion())) {
            NoticeUtils.showToast("combo_notice_auth_key_failed")
            closeAnnouncement()
            callback.callback(-1, "region is not set")
            return
        }
        // A logged-in user with a hidden login dialog waiting sees that dialog instead of a new
        // one. It is marked shown in dialogCache and cleared, so it is revealed only once.
        if (hasLoginData()) {
            // 显示登录后的
            loginCacheDialog?.let {
                // 登录后的执行展示
                dialogCache[it] = true
                loginCacheDialog?.reshow()
                loginCacheDialog = null
                // 存在登录后的弹窗就不展示登录前的就直接返回
                closeAnnouncement()
                return
            }
        }

        getUrl(true) {
            // 显示第一个弹窗
            startUrl(it, callback = callback)
            // onShow listeners fire right after startUrl, whatever it returned.
            NoticeModule.getOnAnnouncementEvents().forEach { event: INoticeModule.IOnAnnouncementEvent ->
                event.onShow()
            }
        }
    }



    /**
     * Unlike open, this does not check the region and reports nothing on failure. After getUrl,
     * params are merged into the built URL through replaceOrAddQuery, so a key that getUrl also
     * set, such as lang, goes through that call last.
     */
    fun showAnnouncementWithSpecificParams(
        params: HashMap<String, String>,
        eventHandler: INoticeModule.IAnnouncementHandler
    ) {
        if (url.isEmpty()) {
            ComboLog.e("open notice , but the url is empty!")
            closeAnnouncement()
            return
        }
        if (hasLoginData()) {
            // 显示登录后的
            loginCacheDialog?.let {
                // 登录后的执行展示
                dialogCache[it] = true
                loginCacheDialog?.reshow()
                loginCacheDialog = null
                // 存在登录后的弹窗就不展示登录前的就直接返回
                closeAnnouncement()
                return
            }
        }

        getUrl {

            // 替换参数
            val openUrl = NoticeUtils.replaceOrAddQuery(it, params.toMutableMap())
            // 显示第一个弹窗
            startUrl(
                openUrl,
                announcementParams = params,
                eventHandler = eventHandler
            )
            NoticeModule.getOnAnnouncementEvents().forEach { event: INoticeModule.IOnAnnouncementEvent ->
                event.onShow()
            }
        }
    }



    private fun closeAnnouncement() {
        // Open and the special-params path call this both on failure and after revealing the
        // cached login dialog.
        InvokeNotify.notify("uniwebview", "uniwebview://close")
    }

    // ------------------------------------ 需要的逻辑处理 --------------------------------------------
    fun showPopNotice(): Boolean {
        // cacheLoginUrl sets this flag, and revealing the pop dialog clears it.
        if (!needShowPopNotice) {
            ComboLog.d("not show pop notice main,case needShowPopNotice :${needShowPopNotice}")
            return false
        }

        // This is the same config test as in cache and cacheLoginUrl: preloading is off only when
        // notice_preload_disable reads exactly "true".
        val closeNoticePreload: Boolean =
            if (ConfigCenter.prodConfig().config.containsKey("notice_preload_disable"))
                "true" == ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
            else false
        // Off the main thread the work is posted to mMainHandler, and true is returned before any
        // dialog is shown, so true means a show was scheduled, not done.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (!hasLoginData()) return false

            // 无回调直接等结果
            val dialogUrl = AtomicReference<String?>("")
            // With preloading off there is no hidden dialog yet, so the URL is built now and the
            // dialog is made in the posted block. dialogUrl is read right after getUrl because
            // getUrl calls its callback before returning.
            if (closeNoticePreload) {
                getUrl(false, NoticeHandlerShowPopNoticeClosure(dialogUrl))
                if (dialogUrl.get().isNullOrEmpty()) return false
            } else {
                // With preloading on, the hidden dialog from cacheLoginUrl must already exist.
                if (loginCacheDialog == null) return false
            }
            mMainHandler.post {
                if (closeNoticePreload) {
                    loginCacheDialog = startUrl(dialogUrl.get(), false)
                }
                // When preload is on, a block posted earlier may already have taken
                // loginCacheDialog, so nothing is shown if it is null by now.
                // When it is off, startUrl returns null for an empty URL, and the emptiness check
                // above rules that out.
                val dialog = loginCacheDialog ?: return@post
                dialogCache[dialog] = true
                dialog.reshow()
                loginCacheDialog = null
                needShowPopNotice = false
            }
            return true
        }
        // On the main thread with preloading off, a hidden dialog is built at once from the
        // current URL, whether or not the user is logged in. It is shown only if hasLoginData
        // holds below.
        if (closeNoticePreload) {
            getUrl(needToast = false) {
                loginCacheDialog = startUrl(it, announcementParams = null, isShow = false)
            }
        }
        if (hasLoginData()) {
            loginCacheDialog?.let {
                dialogCache[it] = true
                loginCacheDialog?.reshow()
                loginCacheDialog = null
                needShowPopNotice = false
                // True here means a dialog was actually revealed.
                return true
            }
        }
        return false
    }

    /**
     * 清除 authKey 并检查是否需要弹出公告
     */
    fun hasPopNotice() {
        // Stored auth keys are dropped first, and checkState may still return early without
        // sending a request.
        cacheAuthKeyMap.clear()
        checkState()
    }

    /**
     * 缓存登录公告弹窗
     */
    fun cacheLoginUrl() {
        // The flag is raised before the config check, so with preloading off showPopNotice still
        // runs and builds the dialog itself.
        needShowPopNotice = true

        val closeNoticePreload: Boolean =
            if (ConfigCenter.prodConfig().config.containsKey("notice_preload_disable"))
                "true" == ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
            else false
        if (closeNoticePreload) {
            ComboLog.e("cache LoginUrl,closeNoticePreload true!")
            return
        }
        if (url.isNotEmpty()) {
            getUrl {
                // The old dialog leaves dialogCache before destroyLoginWebview dismisses it and
                // clears the field, so closeNotice will not dismiss it again and only the new
                // hidden dialog stays tracked.
                loginCacheDialog?.let { old -> dialogCache.remove(old) }
                destroyLoginWebview()
                loginCacheDialog = cacheDialog(it, isShow = false)
            }
        }
    }

    fun setJoYPadEnable(joyPadEnable: String?) {
        this.joyPadEnable = joyPadEnable?.toIntSafely(0) ?: 0
    }

    fun setJoYPadType(joyPadType: String?) {
        this.joyPadType = joyPadType?.toIntSafely(0) ?: 0
    }

    fun setJoYPadExchange(joyPadExchange: String?) {
        this.joyPadExchange = joyPadExchange?.toIntSafely(0) ?: 0
    }

    private fun startUrl(
        url: String?,
        isShow: Boolean = true,
        announcementParams: Map<String, String>? = null,
        eventHandler: INoticeModule.IAnnouncementHandler? = null,
        callback: IInvokeCallback? = null
    ): NoticeDialog? {
        // For a null or empty URL nothing is created or cached.
        if (url.isNullOrEmpty()) {
            ComboLog.e("start url but the url is empty")
            return null
        }

        return NoticeDialog(
            SDKConfig.getInstance().activity,
            url,
            isShow,
            announcementParams,
            eventHandler,
            callback
        ).also {
            // A hidden dialog is stored with false. The reveal paths in open and showPopNotice set
            // it to true when they call reshow.
            if (isShow) {
                it.show()
                dialogCache[it] = true
            } else {
                dialogCache[it] = false
            }
        }
    }

    private fun checkState() {

        // An empty authAppid, game, region or channel id ends the check with a warning log and no
        // request.
        if (authAppid.isEmpty()) {
            ComboLog.w("auth appid is empty")
            return
        }
        if (game.isNullOrEmpty()) {
            ComboLog.w("game is empty")
            return
        }
        NoticeUtils.getRegion().let { region ->
            if (TextUtils.isEmpty(region)) {
                ComboLog.w("region is empty")
                return
            }
            val channelId = SDKInfo.getChannelId().toString()
            if (TextUtils.isEmpty(channelId)) {
                ComboLog.w("channelId is empty")
                return
            }
            ComboNetClient.default().requestWithUrlId("checkPopNotice")
                .withRequestConfig {
                    // game_biz, lang and auth_appid go through encodeValue, while uid, level,
                    // region and channel_id are added as given. Common headers are set last on the
                    // same config.
                    it.query("game", ComboInternal.info().getGame())
                        .query("game_biz", encodeValue(getGameBiz()))
                        .query("lang", encodeValue(NoticeModule.language))
                        .query("auth_appid", encodeValue(authAppid))
                        .query("uid", NoticeUtils.getUid())
                        .query("level", NoticeUtils.getLevel())
                        .query("region", region)
                        .query("bundle_id", ComboApplication.getContext().applicationInfo.packageName)
                        .query("platform", "android")
                        .query("channel_id", channelId)
                    ComboNetClient.fullCommonHeader(it)
                }
                .enqueue(NoticeHandlerCheckStateClosure2(this))
        }
    }


    private fun getGameBiz(): String {
        return ComboInternal.info().getGameBiz()
    }

    private fun destroyLoginWebview() {
        // Dismisses the hidden login dialog if there is one and always clears the field. It does
        // not remove the dialog from dialogCache; cacheLoginUrl does that first.
        if (loginCacheDialog != null) {
            loginCacheDialog?.dismiss()
        }
        loginCacheDialog = null
    }

    /**
     * 预加载公告页面
     */
    private fun cacheUnLoginUrl() {
        // Preloads the URL in whichever form getUrl builds for the current login state, logged in
        // or not.
        if (url.isNotEmpty()) {
            getUrl {
                cache(it)
            }
        }
    }


    internal fun getUrl(
        needToast: Boolean = false,
        callback: (url: String) -> Unit
    ) {
        // Calls back synchronously, once, with the base URL plus queries chosen by login state.
        // Logged in adds game, game_biz, lang, login_need=2, auth_appid, uid and level; otherwise
        // only game_biz and lang are added. appendCommonQuery runs last in both cases.
        if (hasLoginData()) {
            val map = hashMapOf(
                Pair("game", ComboInternal.info().getGame()),
                Pair("game_biz", getGameBiz()),
                Pair("lang", NoticeModule.language),
                Pair("login_need", "2"),
                Pair("auth_appid", authAppid),
                Pair("uid", NoticeUtils.getUid()),
                Pair("level", NoticeUtils.getLevel())
            )

            callback(NoticeUtils.appendCommonQuery(NoticeUtils.replaceOrAddQuery(url, map)))
        } else {
            val map = hashMapOf(
                Pair("game_biz", getGameBiz()),
                Pair("lang", NoticeModule.language)
            )
            callback(NoticeUtils.appendCommonQuery(NoticeUtils.replaceOrAddQuery(url, map)))
        }
    }


    // 编码 url
    private fun encodeValue(value: String?): String {
        // Null or empty becomes "". Otherwise the single-argument URLEncoder.encode uses the
        // platform default charset and form encoding, so a space becomes "+".
        return if (TextUtils.isEmpty(value))
            ""
        else
            URLEncoder.encode(value)
    }

    // ------------------查看是否存在登录状态-----------------
    private fun hasLoginData(): Boolean {
        // Login counts only when both role id and server id are non-empty. Every logged-in versus
        // logged-out choice in this class goes through here.
        val module = ComboInternal.accountChannelInternal()
        return !module.getRoleId().isNullOrEmpty() && !module.getServerId().isNullOrEmpty()
    }
}
