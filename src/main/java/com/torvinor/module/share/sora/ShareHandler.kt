/*
 * Turns a JSON share request from the host into a call on ShareManager, and reports to the host
 * which numeric share codes this build can use. init must run first: it loads the platform classes
 * by reflection and registers them with ShareManager, and share refuses every request until that
 * has succeeded. doShare parses the JSON and maps the host's platform code to a ShareManager
 * platform id with getSharePlatform. It wraps the host callback and then hands off along one of
 * four paths: a MysShareBean for codes 12–19 and 25, a dynamic action for code 20, or
 * doCommonShare chosen by content type. Several steps read the bundled asset share_config.json
 * again for per-channel switches, and base64 images are first written to files named by
 * getDefaultPath.
 */
package com.torvinor.module.share.sora

import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.ImageUtils
import com.torvinor.support.base.utils.Utility
import com.landaren.combo.interf.IShareModule
import com.landaren.sora.share.core.BiliShareAction
import com.landaren.sora.share.core.DynamicAction
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.MysShareBean
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareCallback
import com.landaren.sora.share.core.ShareManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private; the single instance is created in HandlerHolder and handed out
 * through the companion's instance property and getInstance.
 */
class ShareHandler private constructor() {

    /**
     * Becomes true only after injectPlatformAndInit returns without throwing, and share checks it
     * before doing anything. It has a public setter, so outside code can also change it.
     */
    var isInit = false

    /**
     * Once registration has succeeded, later calls do nothing. If injectPlatformAndInit throws,
     * the exception is only logged and isInit stays false, so a later call tries the whole
     * registration again.
     */
    fun init(context: Context) {
        try {
            if (!isInit) {
                ShareManager.injectPlatformAndInit(context, getPlatforms())
                isInit = true
            }
        } catch (e: Exception) {
            ComboLog.d("Initialization failed", e)
        }
    }

    /**
     * Each class name is loaded with Class.forName and instantiated through its no-arg
     * constructor. Any Throwable for one entry drops only that entry: a class that is not on the
     * classpath, has no usable constructor or is not a Platform. The returned list therefore holds
     * only the platforms that loaded, and it can be empty.
     */
    private fun getPlatforms(): List<Platform> {
        val platforms = ArrayList<Platform>()
        mutableListOf(
            "com.landaren.sora.share.weibo.WeiboPlatform",
            "com.landaren.sora.share.qq.QQPlatform",
            "com.landaren.sora.share.twitter.TwitterPlatform",
            "com.landaren.sora.share.kakao.KakaoStoryPlatform",
            "com.landaren.sora.share.qq.QZonePlatform",
            "com.landaren.sora.share.facebook.FacebookPlatform",
            "com.landaren.sora.share.instagram.InstagramPlatform",
            "com.landaren.sora.share.whatsapp.WhatsAppPlatform",
            "com.landaren.sora.share.hyperion.HyperionPlatform",
            "com.landaren.sora.share.hoyolab.HoyolabPlatform",
            "com.landaren.sora.share.bilibili.BiliSharePlatform",
            "com.landaren.sora.share.weixin.bypass.WeiXinBypassFriendPlatform",
            "com.landaren.sora.share.weixin.bypass.WeiXinBypassTimelinePlatform",
            "com.landaren.sora.share.qq.bypass.QQByPassPlatform",
            "com.landaren.sora.share.douyin.DouyinPlatform",
            "com.landaren.sora.share.douyin.DouyinIMPlatform",
            "com.landaren.sora.share.douyin.DouyinIntentPlatform",
            "com.landaren.sora.share.tiktok.TikTokPlatform",
            "com.landaren.sora.share.facebook.intent.FacebookIntentPlatform",
            "com.landaren.sora.share.xhs.XHSPlatform"
        ).forEach {
            try {
                platforms.add(Class.forName(it).newInstance() as Platform)
            } catch (t: Throwable) {
                ComboLog.d("Fail to add platform($it)!")
            }
        }
        return platforms
    }


    /**
     * params is the raw JSON text of the request. A null params and an uninitialized handler both
     * end in SHARE_SHARE_FAILED with their own message. The callback may be null, and then no
     * result reaches the host at all.
     */
    fun share(params: String?, callback: IShareModule.IShareCallback?) {
        if (isInit) {
            ComboLog.i("share")
            if (params == null) {
                callback?.onShareResult(
                    ShareResult.SHARE_SHARE_FAILED,
                    "share failed | empty parameters"
                )
            } else {
                doShare(params, callback)
            }
        } else {
            callback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED,
                "share failed | not initialized successfully"
            )
        }
    }

    /**
     * Any exception raised in this method is caught at its end and reported with the same "not the
     * type of json" message. That covers a missing platform or type key, an unreadable asset file,
     * and the IllegalArgumentException that getSharePlatform throws for an unknown code.
     */
    private fun doShare(params: String, comboCallback: IShareModule.IShareCallback?) {
        try {
            // common
            val jsonObject = JSONObject(params)
            // getInt throws when the key is missing or not a number, so platform and type are
            // required. The optString reads below return an empty string for a missing key.
            val comboSharePlatform = jsonObject.getInt("platform")
            val type = jsonObject.getInt("type")
            // A var because codes 21 and 23 replace the sent text further down.
            var content = jsonObject.optString("content")
            val title = jsonObject.optString("title")
            val urlTitle = jsonObject.optString("url_title")
            val url = jsonObject.optString("url")
            val urlCover = jsonObject.optString("url_cover")

            // platform
            val soraSharePlatform = getSharePlatform(comboSharePlatform)

            // check douyin share config
            if (soraSharePlatform == "21") {
                val shareConfigContent = ComboApplication.getContext().assets
                    .open("share_config.json").bufferedReader().use { it.readText() }
                val shareConfig = JSONObject(shareConfigContent)
                val douyinShare = shareConfig.optJSONObject("DouYin")
                val useIntent = douyinShare?.optBoolean("use_intent") ?: true
                if (useIntent) {
                    comboCallback?.onShareResult(
                        ShareResult.SHARE_SHARE_FAILED, "share failed | " +
                            "channel not support douyin im share", "platform" to comboSharePlatform, "type" to type
                    )
                    return
                }
            }

            // share callback listener
            val isHyperionShare = isHyperionShare(comboSharePlatform)
            val isHoYoLabShare = isHoYoLabShare(comboSharePlatform)
            val isBiliShare = (comboSharePlatform == 20)
            // justCallbackSuccess is true for codes 12–19, 25 and 21–24. What that flag changes is
            // decided inside ShareHandlerGetShareCallbackClosure. The closure receives the host's
            // platform and type codes, not the mapped id.
            val shareCallback = getShareCallback(
                comboSharePlatform,
                type,
                params,
                isHyperionShare || isHoYoLabShare ||
                    (comboSharePlatform == 21)
                    || (comboSharePlatform == 22)
                    || (comboSharePlatform == 23)
                    || (comboSharePlatform == 24),
                comboCallback
            )

            // getShareBean
            val images = jsonObject.optString("images")
            // optString on a value that is a JSON array returns that array's JSON text.
            // getShareBean and the code-20 branch parse that text back into string lists with
            // GsonUtils.
            val forumId = jsonObject.optString("forum")
            val topics = jsonObject.optString("topics")
            val postId = jsonObject.optString("post")
            val instantId = jsonObject.optString("instant")
            val source = jsonObject.optString("source")
            val templateId = jsonObject.optString("template_id")
            val eventId = jsonObject.optString("event_id")
            val categoryId = jsonObject.optString("category_id")
            val filterTemplates = jsonObject.optString("filter_templates")

            // Built only for the codes 12–19 and 25. getShareBean returns null for any code its
            // when does not list.
            val shareBean =
                if (
                    isHyperionShare || isHoYoLabShare
                ) {
                    getShareBean(
                        comboSharePlatform,
                        content,
                        title,
                        urlTitle,
                        images,
                        url,
                        forumId,
                        topics,
                        postId,
                        instantId,
                        source,
                        eventId,
                        categoryId,
                        templateId,
                        filterTemplates
                    )
                } else {
                    null
                }
            // Set only in the code-20 branch just below; it stays null for every other code.
            var dynamicAction: DynamicAction? = null

            if (isBiliShare) {
                // parameters
                val topicList = GsonUtils.toList(topics, String::class.java)
                val imageList = GsonUtils.toList(images, String::class.java)

                // base64 images are stored as files first, the rest is passed as is
                val imagePathList = ArrayList<String>()
                // A base64 entry is written to a file and replaced by that file's path. If the
                // write fails, the entry is left out without a log. Any other entry, such as a URL
                // or a local path, is passed on unchanged. The index i goes into the file name, so
                // two images written in the same second still get different files.
                imageList.forEachIndexed { i, imgPath ->
                    if (ImageUtils.isBase64Image(imgPath)) {
                        val imageFormat = ImageUtils.getBase64ImageFormat(imgPath) ?: "png"
                        val defaultPath = getDefaultPath(i, imageFormat)
                        if (Utility.convertBase64ToFile(imgPath, defaultPath)) {
                            imagePathList.add(defaultPath)
                        }
                    } else {
                        imagePathList.add(imgPath)
                    }
                }

                // create bilibili dynamic action
                dynamicAction = BiliShareAction.shareDynamic().also {
                    if (!content.isNullOrEmpty()) {
                        it.setShareText(content)
                    }

                    if (imagePathList.isNotEmpty()) {
                        it.setImgList(imagePathList)
                    }

                    if (!topicList.isNullOrEmpty()) {
                        // Only the first topic is passed on; any further topics are ignored for
                        // this code.
                        it.setTopic(topicList[0])
                    }
                }
            }

            // For codes 21 and 23 the text sent becomes the topics joined with "|", replacing the
            // content field. For example, topics ["a","b"] give "a|b". An empty topic list gives
            // an empty string.
            if (comboSharePlatform == 21 || comboSharePlatform == 23) {
                val topicList = GsonUtils.toList(topics, String::class.java)
                val sloganText = topicList.joinToString("|")
                content = sloganText
            }

            // When code 23 ends up with empty text, the app's own label from PackageManager is
            // used instead. If that lookup throws, the error is logged and the text stays empty.
            if (comboSharePlatform == 23) {
                if (content.isNullOrEmpty()) {
                    try {
                        val packageManager = ComboApplication.getContext().packageManager
                        val applicationInfo = packageManager.getApplicationInfo(
                            ComboApplication.getContext().packageName,
                            0
                        )
                        val label = packageManager.getApplicationLabel(applicationInfo).toString()
                        content = label
                    } catch (t: Throwable) {
                        ComboLog.w("tiktok get application label error", t)
                    }
                }
            }

            // Each special path hands the built object to ShareManager and returns. The share call
            // runs only when the bean or action was actually built; every later result then
            // reaches the host through shareCallback.
            if (isHyperionShare) {
                shareBean?.let {
                    ShareManager.hyperionShare(
                        SDKConfig.instance.activity,
                        shareCallback,
                        shareBean
                    )
                }
                return
            } else if (isHoYoLabShare) {
                shareBean?.let {
                    ShareManager.hoyolabShare(
                        SDKConfig.instance.activity,
                        shareCallback,
                        shareBean
                    )
                }
                return
            } else if (isBiliShare) {
                dynamicAction?.let {
                    ShareManager.biliShare(
                        SDKConfig.instance.activity,
                        shareCallback,
                        it
                    )
                }
                return
            } else {
                // Here images is read again, this time as a JSONArray. A missing key or a value
                // that is not an array gives null, and getShareImages turns that into an empty
                // list.
                val imageList = getShareImages(jsonObject.optJSONArray("images"))
                doCommonShare(
                    type,
                    comboSharePlatform,
                    soraSharePlatform,
                    shareCallback,
                    content,
                    imageList,
                    title,
                    url,
                    urlCover,
                    comboCallback
                )
            }
        } catch (e: Exception) {
            // Because of this catch, every failure inside doShare reaches the host with the same
            // message, whatever its actual cause.
            ComboLog.d("Caught error when share", e)
            comboCallback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED,
                "share failed | parameters are not the type of json"
            )
        }
    }

    /**
     * Reads the "HoYoLab" and "MiHoYoMYS" sections of share_config.json for ids. If the file
     * cannot be read or parsed, all ids become empty and backToGameTip stays the package name. If
     * the file parses but the HoYoLab section or its backToGameTip key is missing, backToGameTip
     * becomes an empty string instead. The bean factory and the optional fields then depend on the
     * platform code.
     */
    private fun getShareBean(
        platform: Int,
        content: String?,
        title: String?,
        urlTitle: String?,
        images: String?,
        url: String?,
        forum: String?,
        topics: String?,
        post: String?,
        instant: String?,
        source: String?,
        eventId: String?,
        categoryId: String?,
        templateId: String?,
        filterTemplates: String?
    ): MysShareBean? {
        // displayName is passed only to the bean factory; setDisPlayName later receives
        // backToGameTip instead.
        val displayName = ComboApplication.getContext().packageName
        var backToGameTip = ComboApplication.getContext().packageName
        var gameId = ""
        var appId = ""
        // Declared without a value because it is assigned on both the try and the catch path. That
        // double assignment is what lets the compiler accept the later reads.
        var hoyolabGameId: String
        try {
            val shareConfigContent =
                ComboApplication.getContext().assets.open("share_config.json").bufferedReader()
                    .use { it.readText() }
            val shareConfig = JSONObject(shareConfigContent)
            val hoYoLabConfig = shareConfig.optJSONObject("HoYoLab")
            backToGameTip = hoYoLabConfig?.optString("backToGameTip").orEmpty()
            hoyolabGameId = hoYoLabConfig?.optString("gameId").orEmpty()

            // A failure in this inner block is only logged and leaves appId and gameId empty,
            // while the HoYoLab values read above are kept.
            try {
                val mysConfig = shareConfig.optJSONObject("MiHoYoMYS")
                appId = mysConfig?.optString("appId").orEmpty()
                gameId = mysConfig?.optString("gameId").orEmpty()
            } catch (e: Exception) {
                ComboLog.d("Caught error when share", e)
            }
        } catch (e: Exception) {
            ComboLog.d("Caught error when share", e)
            hoyolabGameId = ""
            gameId = ""
            appId = ""
        }
        val topicList = GsonUtils.toList(topics, String::class.java)
        val imageList = GsonUtils.toList(images, String::class.java)
        val filterTemplateList = GsonUtils.toList(filterTemplates, String::class.java)
        // The codes come in pairs built by the same factory: 12 and 15 use post, 13 and 16 use
        // imgPost, 14 and 17 use comment. Of those pairs, only 15 and 16 also get
        // setHoyolabConfig. Code 18 uses instant, 19 uses forward, and 25 uses template, which
        // always gets setHoyolabConfig.
        return when (platform) {
            12, 15 -> {
                MysShareBean.post(displayName).also {
                    if (!title.isNullOrEmpty()) {
                        it.setTitle(title)
                    }
                    if (!content.isNullOrEmpty()) {
                        it.setText(content)
                    }
                    if (!url.isNullOrEmpty()) {
                        it.addLink(url, urlTitle ?: title.orEmpty())
                    }
                    if (!forum.isNullOrEmpty()) {
                        it.setForumId(forum)
                    }
                    if (!topicList.isNullOrEmpty()) {
                        topicList.forEach { topic ->
                            it.addTopic(topic)
                        }
                    }
                    if (appId.isNotEmpty()) {
                        it.setAppId(appId)
                    }
                    if (gameId.isNotEmpty()) {
                        it.setGameId(gameId)
                    }
                    addImage(it, imageList)
                    it.setDisPlayName(backToGameTip)
                    if (platform == 15) {
                        it.setHoyolabConfig(hoyolabGameId, templateId, eventId, source, categoryId)
                    }
                }
            }
            13, 16 -> {
                MysShareBean.imgPost(displayName).also {
                    if (!title.isNullOrEmpty()) {
                        it.setTitle(title)
                    }
                    if (!content.isNullOrEmpty()) {
                        it.setText(content)
                    }
                    if (!forum.isNullOrEmpty()) {
                        it.setForumId(forum)
                    }
                    if (!topicList.isNullOrEmpty()) {
                        topicList.forEach { topic ->
                            it.addTopic(topic)
                        }
                    }
                    if (appId.isNotEmpty()) {
                        it.setAppId(appId)
                    }
                    if (gameId.isNotEmpty()) {
                        it.setGameId(gameId)
                    }
                    addImage(it, imageList)
                    it.setDisPlayName(backToGameTip)
                    if (platform == 16) {
                        it.setHoyolabConfig(hoyolabGameId, templateId, eventId, source, categoryId)
                    }
                }
            }
            14, 17 -> {
                // A missing post key gives an empty string from optString, so the comment bean is
                // still built, with an empty post id.
                MysShareBean.comment(displayName, post.orEmpty()).also {
                    if (!content.isNullOrEmpty()) {
                        it.setText(content)
                    }
                    addImage(it, imageList)
                    it.setDisPlayName(backToGameTip)
                }
            }
            18 -> {
                MysShareBean.instant(displayName).also {
                    if (appId.isNotEmpty()) {
                        it.setAppId(appId)
                    }
                    if (!content.isNullOrEmpty()) {
                        it.setText(content)
                    }
                    if (!topicList.isNullOrEmpty()) {
                        topicList.forEach { topic ->
                            it.addTopic(topic)
                        }
                    }
                    addImage(it, imageList)
                    it.setDisPlayName(backToGameTip)
                }
            }
            19 -> {
                MysShareBean.forward(displayName).also {
                    if (appId.isNotEmpty()) {
                        it.setAppId(appId)
                    }
                    if (!content.isNullOrEmpty()) {
                        it.setText(content)
                    }
                    if (!post.isNullOrEmpty()) {
                        it.setPostId(post)
                    }
                    if (!instant.isNullOrEmpty()) {
                        it.setInstantId(instant)
                    }
                    addImage(it, imageList)
                    it.setDisPlayName(backToGameTip)
                }
            }
            25 -> {
                MysShareBean.template(displayName).also {
                    if (!content.isNullOrEmpty()) {
                        it.setText(content)
                    }
                    if (!topicList.isNullOrEmpty()) {
                        topicList.forEach { topic ->
                            it.addTopic(topic)
                        }
                    }
                    // Each filter template is added one by one, in the same order as in the
                    // filter_templates list.
                    if (!filterTemplateList.isNullOrEmpty()) {
                        filterTemplateList.forEach { filterTemplate ->
                            it.addFilterTemplates(filterTemplate)
                        }
                    }
                    addImage(it, imageList)
                    it.setDisPlayName(backToGameTip)
                    it.setHoyolabConfig(hoyolabGameId, templateId, eventId, source, categoryId)
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Sorts each entry by kind. A base64 entry is written to a file and added as a local image; if
     * the write fails, the entry is logged and skipped. An entry that Utility.isNetworkResource
     * accepts is added as a remote image, and anything else is treated as a local path.
     */
    private fun addImage(shareBean: MysShareBean, images: List<String>) {
        images.forEachIndexed { i, imgPath ->
            if (ImageUtils.isBase64Image(imgPath)) {
                val imageFormat = ImageUtils.getBase64ImageFormat(imgPath) ?: "png"
                val defaultPath = getDefaultPath(i, imageFormat)
                if (Utility.convertBase64ToFile(imgPath, defaultPath)) {
                    shareBean.addLocalImage(SDKConfig.instance.activity, defaultPath)
                } else {
                    ComboLog.d("Not supported Base64 converted to storage file $imgPath")
                }
            } else if (Utility.isNetworkResource(imgPath)) {
                shareBean.addRemoteImage(imgPath)
            } else {
                shareBean.addLocalImage(SDKConfig.instance.activity, imgPath)
            }
        }
    }

    /**
     * type 1 shares text, 2 shares images and 3 shares a web page. Any other type value matches no
     * branch, so nothing is shared and no result is sent from here.
     */
    private fun doCommonShare(
        type: Int,
        comboSharePlatform: Int,
        soraSharePlatform: String,
        callback: ShareCallback,
        content: String,
        imgList: List<ImageEntity>,
        title: String,
        url: String,
        urlCover: String = "",
        comboCallback: IShareModule.IShareCallback?
    ) {
        when (type) {
            // text
            1 -> {
                ShareManager.shareText(
                    SDKConfig.instance.activity,
                    soraSharePlatform,
                    callback,
                    content
                )
            }
            // images
            2 -> {
                // The list is also empty when every base64 image failed to convert, because
                // getShareImages drops those entries.
                if (imgList.isEmpty()) {
                    comboCallback?.onShareResult(
                        ShareResult.SHARE_SHARE_FAILED,
                        "share failed | image empty",
                        "platform" to comboSharePlatform,
                        "type" to type
                    )
                    return
                }
                ShareManager.shareMultiImages(
                    SDKConfig.instance.activity,
                    soraSharePlatform,
                    callback,
                    imgList,
                    true,
                    content,
                    title
                )
            }
            // web page
            3 -> {
                // Only for host code 22 (mapped id "21"): when url_cover is a network address, it
                // replaces the first image as the page cover. Example: url_cover holding an http
                // URL plus two images gives ofUrl(url_cover), and the two images are not used.
                // getSharePlatform(22) returns a fixed value without reading any config.
                val imageEntity = if (imgList.isNotEmpty()) imgList[0] else null
                val finalEntity = if (soraSharePlatform == getSharePlatform(22) &&
                    Utility.isNetworkResource(urlCover)) {
                    ImageEntity.ofUrl(urlCover)
                } else {
                    imageEntity
                }

                ShareManager.shareWebPage(
                    SDKConfig.instance.activity,
                    soraSharePlatform,
                    callback,
                    title,
                    content,
                    finalEntity,
                    url
                )
            }
        }
    }

    /**
     * A null array gives an empty list. Entries that fail conversion are dropped, but the index
     * still follows the entry's position in the array. So file names keep the original numbering,
     * for example ..._0 and ..._2 when entry 1 was dropped.
     */
    private fun getShareImages(images: JSONArray?): List<ImageEntity> {
        val result = ArrayList<ImageEntity>()
        images?.let {
            for (i in 0 until images.length()) {
                val path = images.getString(i)
                val imageEntity = getImageEntity(i, path)
                if (imageEntity != null) {
                    result.add(imageEntity)
                }
            }
        }
        return result
    }

    /**
     * Same three-way sorting as addImage, but it returns an ImageEntity for ShareManager instead
     * of adding to a bean. It returns null only when a base64 write fails.
     */
    private fun getImageEntity(
        index: Int,
        path: String
    ): ImageEntity? {
        return when {
            ImageUtils.isBase64Image(path) -> {
                val imageFormat = ImageUtils.getBase64ImageFormat(path) ?: "png"
                val defaultPath = getDefaultPath(index, imageFormat)
                if (Utility.convertBase64ToFile(path, defaultPath)) {
                    ImageEntity.ofFile(defaultPath)
                } else {
                    ComboLog.d("Not supported Base64 converted to storage file")
                    null
                }
            }
            Utility.isNetworkResource(path) -> {
                ImageEntity.ofUrl(path)
            }
            else -> {
                ImageEntity.ofFile(path)
            }
        }
    }

    /**
     * Wraps the host callback together with the host's platform and type codes and the
     * justCallbackSuccess flag. The params argument is not passed on to the wrapper.
     */
    private fun getShareCallback(
        platform: Int,
        type: Int,
        params: String,
        justCallbackSuccess: Boolean = false,
        callback: IShareModule.IShareCallback?
    ): ShareHandlerGetShareCallbackClosure {
        return ShareHandlerGetShareCallbackClosure(callback, platform, type, justCallbackSuccess)
    }

    /**
     * Maps the host's numeric code to the id string that ShareManager uses. Codes 12, 13, 14, 18
     * and 19 collapse to "12", and codes 15, 16, 17 and 25 collapse to "14". Only codes 2, 8 and
     * 21 read share_config.json. Any unknown code throws, and doShare's catch turns that into its
     * generic failure.
     */
    private fun getSharePlatform(ownPlatform: Int): String {
        return when (ownPlatform) {
            1 -> "1"
            2 -> {
                // getJSONObject and getBoolean throw when the "QQ" section or its BypassApproval
                // key is missing. The catch then also returns "18", so "2" comes back only when
                // BypassApproval is explicitly false.
                try {
                    val shareConfigContent = ComboApplication.getContext().assets.open("share_config.json").bufferedReader().use { it.readText() }
                    val shareConfig = JSONObject(shareConfigContent)
                    val qq = shareConfig.getJSONObject("QQ")
                    val isBypass = qq.getBoolean("BypassApproval")
                    if (isBypass) {
                        "18"
                    } else {
                        "2"
                    }
                } catch (e: Exception) {
                    ComboLog.d("Caught error when share", e)
                    "18"
                }
            }
            3 -> "16"
            4 -> "4"
            5 -> "5"
            6 -> "6"
            7 -> "17"

            // Returns "24" only when the "Facebook" section has use_intent set to true. A missing
            // section or key, or an unreadable file, gives "8".
            8 -> {
                var isFacebookIntent = false
                try {
                    val shareConfigContent = ComboApplication.getContext().assets.open("share_config.json").bufferedReader().use { it.readText() }
                    val shareConfig = JSONObject(shareConfigContent)
                    isFacebookIntent = shareConfig.optJSONObject("Facebook")?.optBoolean("use_intent") ?: false
                } catch (e: Exception) {
                    // an unreadable config keeps the default platform
                }
                if (isFacebookIntent) {
                    "24"
                } else {
                    "8"
                }
            }

            9 -> "9"
            10 -> "10"
            11 -> "11"
            12, 13, 14, 18, 19 -> "12"
            15, 16, 17, 25 -> "14"
            20 -> {
                "15"
            }
            // Returns "20" when the "DouYin" section exists and use_intent is false or absent,
            // because optBoolean then gives false, which is negated to true. A true use_intent, a
            // missing section or an unreadable file gives "22".
            21 -> {
                var isDouYin = false
                try {
                    val shareConfigContent = ComboApplication.getContext().assets.open("share_config.json").bufferedReader().use { it.readText() }
                    val shareConfig = JSONObject(shareConfigContent)
                    isDouYin = shareConfig.optJSONObject("DouYin")?.optBoolean("use_intent")?.not() ?: false
                } catch (e: Exception) {
                    // an unreadable config keeps the default platform
                }
                if (isDouYin) {
                    "20"
                } else {
                    "22"
                }
            }

            22 -> {
                "21"
            }

            23 -> {
                "23"
            }

            24 -> "26"
            else -> throw IllegalArgumentException("Not found platform: $ownPlatform")
        }
    }

    /**
     * Builds the file name from a timestamp with one-second resolution plus the index. Example:
     * index 2 and format "jpg" give share_pic_<yyyyMMdd_HHmmss>_2.jpg. The file goes in the
     * activity's external files directory when external storage is mounted, and in its internal
     * files directory otherwise.
     */
    private fun getDefaultPath(index: Int, imageFormat: String): String {
        val fileExt = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val fileName = "share_pic_${fileExt}_$index.$imageFormat"
        ComboLog.d("fileName: $fileName")
        val isMounted = TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)
        return if (isMounted) {
            val externalFilesDir = SDKConfig.instance.activity.getExternalFilesDir(null)
            "${externalFilesDir?.absolutePath}/$fileName"
        } else {
            val filesDir = SDKConfig.instance.activity.filesDir
            "${filesDir?.absolutePath}/$fileName"
        }
    }

    /**
     * Returns a JSON array of host codes, each added when its key exists in share_config.json, in
     * the order checked below. Nothing removes duplicates, so "Wechat" plus "WechatByPass" lists 3
     * twice, and "WechatMoments" plus "WechatByPass" lists 7 twice. Any read or parse failure
     * returns "[]".
     */
    fun usableShareChannels(): String {
        try {
            val shareConfigContent =
                ComboApplication.getContext().assets.open("share_config.json").bufferedReader()
                    .use { it.readText() }
            val shareConfig = JSONObject(shareConfigContent)
            val jsonArray = JSONArray()
            if (shareConfig.has("SinaWeibo")) jsonArray.put(1)
            if (shareConfig.has("QQ")) jsonArray.put(2)
            if (shareConfig.has("Wechat")) jsonArray.put(3)
            if (shareConfig.has("Twitter")) jsonArray.put(4)
            if (shareConfig.has("KakaoStory")) jsonArray.put(5)
            if (shareConfig.has("QZone")) jsonArray.put(6)
            if (shareConfig.has("WechatMoments")) jsonArray.put(7)
            if (shareConfig.has("WechatByPass")) {
                jsonArray.put(3)
                jsonArray.put(7)
            }
            if (shareConfig.has("Facebook"))  jsonArray.put(8)
            if (shareConfig.has("Instagram"))  jsonArray.put(9)
            if (shareConfig.has("WhatsApp"))  jsonArray.put(10)
            if (shareConfig.has("FacebookMessenger"))  jsonArray.put(11)
            // These groups match the code sets in isHyperionShare and isHoYoLabShare and the
            // "12"/"14" groups in getSharePlatform.
            if (shareConfig.has("MiHoYoMYS")) {
                jsonArray.put(12)
                jsonArray.put(13)
                jsonArray.put(14)
                jsonArray.put(18)
                jsonArray.put(19)
            }
            if (shareConfig.has("HoYoLab")) {
                jsonArray.put(15)
                jsonArray.put(16)
                jsonArray.put(17)
                jsonArray.put(25)
            }
            if (shareConfig.has("Bilibili")) {
                jsonArray.put(20)
            }
            if (shareConfig.has("DouYin")) {
                val douyin = shareConfig.optJSONObject("DouYin")
                // A "DouYin" value that is not an object gives null here, and use_intent then
                // counts as true. A section without the key gives false.
                val useIntentShare = douyin?.optBoolean("use_intent") ?: true

                // Code 21 is listed when use_intent is false, or on Android N (API 24) and later.
                // Code 22 is listed only when use_intent is false, which matches the refusal check
                // in doShare.
                if (!useIntentShare || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    jsonArray.put(21)
                }

                if (!useIntentShare) {
                    jsonArray.put(22)
                }
            }

            if (shareConfig.has("tiktok")) {
                jsonArray.put(23)
            }

            if (shareConfig.has("xhs")) {
                jsonArray.put(24)
            }

            return jsonArray.toString()
        } catch (e: Exception) {
            ComboLog.d("Caught error when share", e)
            return JSONArray().toString()
        }
    }

    private fun isWeChatShare(platform: Int): Boolean {
        return (platform == 3 || platform == 7)
    }

    /**
     * Codes sent down the MysShareBean path through hyperionShare; getSharePlatform maps all of
     * them to "12".
     */
    private fun isHyperionShare(platform: Int): Boolean {
        return (platform == 14 ||
            platform == 12 ||
            platform == 13 ||
            platform == 18 ||
            platform == 19)
    }

    /**
     * Codes sent down the MysShareBean path through hoyolabShare; getSharePlatform maps all of
     * them to "14".
     */
    private fun isHoYoLabShare(platform: Int): Boolean {
        return (platform == 17 ||
            platform == 15 ||
            platform == 16 ||
            platform == 25)
    }

    /**
     * Holds the single ShareHandler, which can only be created from inside this class because the
     * constructor is private.
     */
    private object HandlerHolder {
        val holder = ShareHandler()
    }

    companion object {
        /**
         * The JvmName gives Java callers the getter instance(). Because instance is a var, it can
         * be replaced, and getInstance returns whatever it currently holds.
         */
        @get:JvmName("instance")
        var instance: ShareHandler = HandlerHolder.holder

        @JvmStatic
        fun getInstance(): ShareHandler = instance
    }
}
