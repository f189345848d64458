/*
 * Routes share requests from the app to pluggable Platform implementations and relays their
 * results back to one stored ShareCallback. Platforms come from Excalibur service loading, from
 * injection, or from reflective creation into a local list. Each public share method builds a
 * ShareData with a fixed type string and passes it to share. share picks a platform by identity,
 * stores the callback and platform id, then hands off. The platform later reports back through the
 * dispatch methods, which run on the main thread and clear the callback after any final outcome.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.landaren.android.excalibur.Excalibur

object ShareManager {
    /**
     * Only one pending callback is held, so a new share replaces the callback of any share still
     * running. Only the most recent share gets the later dispatch results.
     */
    private var mShareCallback: ShareCallback? = null
    /**
     * Identity of the platform last passed to share. Every dispatch method reports this value
     * instead of asking the platform.
     */
    private var mShareTo: String = ""

    private val mMainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    /**
     * Filled only by initReflective and used by share only when Excalibur has no platform with the
     * wanted identity.
     */
    private val mPlatforms: MutableList<Platform> = mutableListOf()

    /**
     * 初始化通过 Excalibur 加载到的所有平台
     */
    @JvmStatic
    fun init(context: Context) {
        // Loaded platforms are initialized but not kept here; share loads them from Excalibur
        // again on each call.
        Excalibur.loadAll(Platform::class.java).forEach { platform ->
            platform.init(context)
        }
    }

    @JvmStatic
    fun injectPlatformAndInit(context: Context, platforms: List<Platform>) {
        platforms.forEach { platform ->
            Excalibur.injectService(Platform::class.java, platform)
            platform.init(context)
        }
    }

    @JvmStatic
    fun initReflective(context: Context) {
        ShareConstants.PLATFORMS.forEach {
            try {
                // A class needs a public no-argument constructor. Missing classes, failing
                // constructors and non-Platform objects are all skipped without notice, and
                // calling this twice adds duplicates.
                Class.forName(it).newInstance()?.let { newInstance ->
                    (newInstance as? Platform)?.let { platform ->
                        platform.init(context)
                        mPlatforms.add(platform)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    @JvmStatic
    fun shareText(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        content: String,
        targetAppInfo: ShareTargetAppInfo? = null
    ) {
        // This failure goes straight to the given callback and leaves mShareCallback and mShareTo
        // untouched, so an earlier pending share keeps its callback.
        if (TextUtils.isEmpty(content)) {
            callback.onShareFailure(platform, ShareConstants.ShareError.ERROR_ARGUMENT, "内容为空，请检查分享参数!")
            return
        }
        share(
            activity,
            "1",
            platform,
            callback,
            ShareData(content = content, targetAppInfo = targetAppInfo)
        )
    }

    @JvmStatic
    fun shareImage(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        imageEntity: ImageEntity,
        description: String? = "",
        targetAppInfo: ShareTargetAppInfo? = null,
        title: String? = ""
    ) {
        // No argument check here, and null title or description become empty strings before the
        // platform sees them.
        share(
            activity,
            "2",
            platform,
            callback,
            ShareData(
                title = title ?: "",
                content = description ?: "",
                img = imageEntity,
                targetAppInfo = targetAppInfo
            )
        )
    }

    @JvmStatic
    fun shareMultiImages(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        images: List<ImageEntity>,
        autoDegrade: Boolean = false,
        description: String? = "",
        title: String? = ""
    ) {
        share(
            activity,
            "5",
            platform,
            callback,
            ShareData(
                title = title ?: "",
                content = description ?: "",
                images = images,
                autoDegrade = autoDegrade
            )
        )
    }

    @JvmStatic
    fun shareWebPage(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        title: String?,
        content: String?,
        icon: ImageEntity?,
        link: String,
        targetAppInfo: ShareTargetAppInfo? = null
    ) {
        // Only the link is checked; a null title or content becomes an empty string, and icon may
        // stay null.
        if (link.isEmpty()) {
            callback.onShareFailure(
                platform,
                ShareConstants.ShareError.ERROR_ARGUMENT,
                "link can't be empty"
            )
            return
        }

        val shareData = ShareData(
            title = title ?: "",
            content = content ?: "",
            img = icon,
            link = link,
            targetAppInfo = targetAppInfo
        )
        share(
            activity,
            "3",
            platform,
            callback,
            shareData
        )
    }

    @JvmStatic
    fun hyperionShare(
        activity: Activity,
        callback: ShareCallback,
        mysShareBean: MysShareBean
    ) {
        // The platform identity is fixed, so the caller chooses only the payload and callback.
        share(
            activity,
            "4",
            "12",
            callback,
            ShareData(mysShareBean = mysShareBean)
        )
    }

    @JvmStatic
    fun hoyolabShare(
        activity: Activity,
        callback: ShareCallback,
        mysShareBean: MysShareBean
    ) {
        share(
            activity,
            "4",
            "14",
            callback,
            ShareData(mysShareBean = mysShareBean)
        )
    }

    @JvmStatic
    fun biliShare(
        activity: Activity,
        callback: ShareCallback,
        biliShareAction: BiliShareAction
    ) {
        share(
            activity,
            "6",
            "15",
            callback,
            ShareData(biliShareAction = biliShareAction)
        )
    }

    private fun share(
        activity: Activity,
        shareType: String,
        platform: String,
        callback: ShareCallback,
        data: ShareData
    ) {
        // Excalibur platforms are searched first. For example, if both sources hold identity "12",
        // the Excalibur one is used and the mPlatforms one is never reached.
        val targetPlatform = Excalibur.loadAll(Platform::class.java)
            .asSequence()
            .find {
                it.identity() == platform
            } ?: mPlatforms.find {
            it.identity() == platform
        }
        // When nothing matches, the given callback hears onShareUnSupported at once on the calling
        // thread, and the stored state is not changed.
        targetPlatform?.let {
            // State is stored before it.share because a platform may call a dispatch method during
            // that call.
            mShareCallback = callback
            mShareTo = platform
            it.share(activity, shareType, data)
        } ?: callback.onShareUnSupported(
            platform,
            shareType,
            "Haven't found this SharePlatform, please check your dependencies."
        )
    }

    /**
     * 分发分享到未安装
     */
    @JvmStatic
    @JvmOverloads
    fun dispatchUninstalled(targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            val callback = mShareCallback
            callback?.onPlatformNotInstall(mShareTo, targetAppInfo)
            // The identity check keeps a callback that a new share stored from inside the handler;
            // only the callback just notified is cleared.
            if (mShareCallback === callback) mShareCallback = null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun dispatchShareStart(targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            // A start event is not final, so the callback is kept for the outcome that follows.
            mShareCallback?.onShareStart(mShareTo, targetAppInfo)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun dispatchShareSuccess(targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            val callback = mShareCallback
            callback?.onShareSuccess(mShareTo, targetAppInfo)
            if (mShareCallback === callback) mShareCallback = null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun dispatchShareCancel(targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            val callback = mShareCallback
            callback?.onShareCancel(mShareTo, targetAppInfo)
            if (mShareCallback === callback) mShareCallback = null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun dispatchShareFailure(
        errorCode: Int,
        errorMsg: String,
        targetAppInfo: ShareTargetAppInfo? = null
    ) {
        runOnUiThread {
            val callback = mShareCallback
            callback?.onShareFailure(
                mShareTo,
                errorCode,
                errorMsg,
                targetAppInfo
            )
            if (mShareCallback === callback) mShareCallback = null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun dispatchUnSupport(
        shareType: String,
        errorMsg: String,
        targetAppInfo: ShareTargetAppInfo? = null
    ) {
        runOnUiThread {
            val callback = mShareCallback
            callback?.onShareUnSupported(
                mShareTo,
                shareType,
                errorMsg,
                targetAppInfo
            )
            if (mShareCallback === callback) mShareCallback = null
        }
    }

    private fun runOnUiThread(block: () -> Unit) {
        // On the main thread the block runs at once, before the dispatch method returns. From
        // other threads it is posted and runs later, after mShareCallback may already have
        // changed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mMainHandler.post {
                block()
            }
        }
    }
}
