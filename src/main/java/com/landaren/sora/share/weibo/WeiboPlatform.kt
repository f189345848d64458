/*
 * Shares text, a single image, a web page or several images to Weibo through the Sina Weibo SDK.
 * On the first call, share creates the SDK handle stored in WeiboApiHolder.gWbApi and registers it
 * with an app key and redirect URL read from manifest meta-data, then runs the same share again
 * once registration succeeds. Each share type builds a WeiboMultiMessage, with file and thumbnail
 * work done on an IO thread through RxJava or MultiImagesTask. Each built message is handed to
 * WeiboShareActivity.doShare. Errors, an uninstalled app and unsupported types are reported
 * through ShareManager's dispatch methods.
 */
package com.landaren.sora.share.weibo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.MultiImagesTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.myssdk.share.utils.Utils
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.MultiImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.SdkConfig
import com.sina.weibo.sdk.openapi.SdkListener
import com.sina.weibo.sdk.openapi.WBAPIFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID

class WeiboPlatform : Platform {

    override fun identity(): String {
        return "1"
    }

    /**
     * Left empty; the SDK handle is created lazily inside share the first time it is called.
     */
    override fun init(context: Context) {

    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {

        // Registration is asynchronous, so this branch only starts it and returns. onInitSuccess
        // then calls share again with the same arguments, and that call takes the when branch
        // below because gWbApi is no longer null.
        if (WeiboApiHolder.gWbApi == null) {

            // gWbApi is set before the meta-data checks and cleared again if either value is
            // missing or registration fails, so later calls retry registration.
            WeiboApiHolder.gWbApi = WBAPIFactory.createWBAPI(activity)

            // substring(2) drops the first two characters of the meta-data value before it is used
            // as the app key; a null meta-data result stays null through the safe call.
            val appKey = Utils.getMetaDataString(activity, "WeiboAppId")?.substring(2)
            if (appKey == null) {
                WeiboApiHolder.gWbApi = null
                ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_UNKNOWN, "分享sdk初始化失败")
                return
            }

            val redirectUrl = Utils.getMetaDataString(activity, "WeiboRedirectUrl")
            if (redirectUrl == null) {
                WeiboApiHolder.gWbApi = null
                ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_UNKNOWN, "分享sdk初始化失败")
                return
            }

            val authInfo = AuthInfo(
                activity,
                appKey,
                redirectUrl,
                ""
            )

            val sdkConfig = SdkConfig()
            sdkConfig.setUserAgree(false)
            sdkConfig.setUserAgreeWifiInfo(false)

            WeiboApiHolder.gWbApi?.setLoggerEnable(true)
            // 初始化完成后重新发起本次分享
            WeiboApiHolder.gWbApi?.registerApp(activity, authInfo, object : SdkListener {
                override fun onInitSuccess() {
                    share(activity, shareType, data)
                }

                override fun onInitFailure(e: Exception?) {
                    // Clearing the handle here means the next share attempt runs registration
                    // again instead of reusing this instance.
                    WeiboApiHolder.gWbApi = null
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_UNKNOWN, "分享sdk初始化失败")
                }
            })
            return
        }

        // Share types are matched as strings; any type not listed falls through to
        // dispatchUnSupport.
        when (shareType) {
            "1" -> {
                if (data.content.isNullOrEmpty()) {
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享内容为空")
                    return
                }
                val textObject = TextObject()
                textObject.text = data.content
                val message = WeiboMultiMessage()
                message.textObject = textObject
                WeiboShareActivity.doShare(activity, message)
            }

            "2" -> {
                // A missing image is reported as an argument error before the install check runs.
                val img = data.img ?: run {
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享图片为空")
                    return
                }

                // When the Weibo app is not installed, dispatchUninstalled is reported and no
                // message is built.
                if (WeiboApiHolder.gWbApi == null || !WeiboApiHolder.gWbApi!!.isWBAppInstalled) {
                    ShareManager.dispatchUninstalled()
                    return
                }

                // The emitted 0 only triggers the chain. map runs on an IO thread because of
                // subscribeOn, and doOnNext runs on the main thread because of observeOn, so the
                // activity is started from the main thread.
                Observable.just(0)
                        // 传入图片文件路径，由 WeiboShareActivity 读取为图片数据
                        .map {
                            val imageObject = ImageObject()
                            // Only the file path is stored here; WeiboShareActivity later decodes
                            // that file into bitmap data and clears the path before sharing.
                            imageObject.setImagePath(img.getFileUrl(activity, false, mutableListOf(), ShareConstants.FileLimit.SinaWeibo))
                            if (!TextUtils.isEmpty(data.content)) {
                                imageObject.description = data.content
                            }
                            imageObject
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            val message = WeiboMultiMessage()
                            message.imageObject = it

                            // 是否添加文字内容
                            if (!data.content.isNullOrEmpty()) {
                                val textObject = TextObject()
                                textObject.text = data.content
                                message.textObject = textObject
                            }
                            WeiboShareActivity.doShare(activity, message)
                        }
                        .subscribe()
            }

            "3" -> {
                val webpage = WebpageObject()
                // A fresh random UUID gives each web page object its own identifier.
                webpage.identify = UUID.randomUUID().toString()
                webpage.title = data.title
                webpage.description = data.content
                // Thumbnail bytes are built inside map so that image decoding and compression run
                // on the IO thread, while the link and default text are set later on the main
                // thread.
                Observable.just(webpage)
                        .map {
                            // 图标使用缩略图
                            val thumb = data.img?.buildThumbData(activity)
                            // Without an image thumbnail, the app icon is compressed to at most
                            // 32000 bytes and used instead.
                            if (thumb != null) {
                                it.thumbData = thumb
                            } else {
                                it.thumbData = Utils.compressByQuality(
                                    Utils.getAppIcon(activity)!!,
                                    ShareConstants.MAX_SIZE_OF_THUMB,
                                    true
                                )
                            }
                            it
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // 设置 Webpage 消息参数
                            it.actionUrl = data.link
                            it.defaultText = data.title

                            val message = WeiboMultiMessage()
                            message.mediaObject = it
                            // The text object is attached even when content is null or empty,
                            // unlike the image branches, which check the content first.
                            val textObject = TextObject()
                            textObject.text = data.content
                            message.textObject = textObject
                            WeiboShareActivity.doShare(activity, message)
                        }
                        .subscribe()
            }

            "5" -> {

                // A null handle is treated the same as an app without multi-image support. With
                // autoDegrade set, the share is retried as a single-image share of the first image
                // only. For example, three images become one image plus the content, and a null or
                // empty list passes a null image, which the single-image branch reports as an
                // empty-image error.
                if (WeiboApiHolder.gWbApi == null || !WeiboApiHolder.gWbApi!!.isWBAppSupportMultipleImage) {
                    if (data.autoDegrade) {
                        share(activity, "2", ShareData(
                            content = data.content,
                            img = data.images?.firstOrNull()
                        ))
                    } else {
                        ShareManager.dispatchUnSupport(shareType, "设备上的微博版本不支持多图分享")
                    }
                    return
                }


                val images = data.images
                // Only a null list is rejected here; an empty list is passed on to
                // MultiImagesTask.
                if (images == null) {
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享图片为空")
                    return
                }
                // The first lambda turns each image into a Uri and throws when no file path is
                // obtained. The second lambda receives the collected Uris and treats null as a
                // failed fetch.
                val imagesTask = MultiImagesTask({
                    var imageFilePath = it.getFileUrl(activity, false, mutableListOf(), ShareConstants.FileLimit.SinaWeibo)
                            ?: throw IllegalArgumentException("Fetch picture failed")
                    // Before API 24 the file is copied into the app's external files directory and
                    // shared as a file Uri; the path comparison skips the copy when the source
                    // already is that file.
                    val contentUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        val imageFile = File(imageFilePath)
                        val copiedFile = File(activity.getExternalFilesDir(null), imageFile.name)
                        if (copiedFile.absolutePath != imageFile.absolutePath) {
                            imageFile.copyTo(copiedFile, true)
                        }
                        Uri.fromFile(copiedFile)
                    } else {
                        val srcFile = File(imageFilePath)
                        // From API 24 a file Uri sent to another app raises
                        // FileUriExposedException, so the image is copied under a "-tmp" name and
                        // exposed through the app's FileProvider, with read permission granted to
                        // the Weibo package. The suffix keeps the copy distinct from a source that
                        // already lives in that directory.
                        val destFile = File(activity.getExternalFilesDir(null), srcFile.name + "-tmp")
                        srcFile.copyTo(destFile, true)
                        val authority = activity.packageName + ".fileProvider"
                        FileProvider.getUriForFile(activity, authority, destFile).also {
                            activity.grantUriPermission("com.sina.weibo", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                    }
                    contentUri
                }, {
                    if (it == null) {
                        ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "图片获取失败")
                        return@MultiImagesTask
                    }
                    val multiImageObj = MultiImageObject()
                    // The received list is copied into a new ArrayList for imageList.
                    multiImageObj.imageList = ArrayList(it)

                    val message = WeiboMultiMessage()
                    message.multiImageObject = multiImageObj

                    // 是否添加文字内容
                    if (!data.content.isNullOrEmpty()) {
                        val textObject = TextObject()
                        textObject.text = data.content
                        message.textObject = textObject
                    }

                    WeiboShareActivity.doShare(activity, message)

                })

                imagesTask.execute(images)
            }
            else -> ShareManager.dispatchUnSupport(shareType, "Weibo don't support this shareType!")
        }
    }

}
