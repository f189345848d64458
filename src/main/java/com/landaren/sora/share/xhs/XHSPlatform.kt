/*
 * Shares images to Xiaohongshu through its SDK. init reads an app key from meta-data and registers
 * it, and a successful registration sets hasInit, which share checks before anything else. share
 * then checks that the app is installed and branches on the share type. It resolves either one
 * image through FetchFileTask or a list through MultiImagesTask into paths the Xiaohongshu package
 * can read. Each path becomes an XhsImageResourceBean inside an XhsNote with the title and
 * content, a result callback is installed on the SDK, and shareNote launches the share. Every
 * outcome goes through ShareManager, and nothing is returned to the caller.
 */
package com.landaren.sora.share.xhs

import android.app.Activity
import android.content.Context
import android.util.Log
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.MultiImagesTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.myssdk.share.utils.Utils
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote

/**
 * Xiaohongshu share through its SDK. Supports share type "2" (one image) and "5" (several images);
 * every other type is reported as unsupported.
 */
class XHSPlatform : Platform {

    /**
     * Set only when registerApp reports success, which can happen after init returns; share fails
     * with -3 until then.
     */
    var hasInit = false

    override fun init(context: Context) {
        val appKey = Utils.getMetaDataString(context, "xhs_app_key")
        // A missing or empty xhs_app_key skips registration, so hasInit stays false and every
        // share fails with "init first".
        if (appKey.isNullOrEmpty()) {
            Log.w(
                "XHSPlatform",
                "Please check manifest! Make sure you set the XHSPlatform app key!"
            )
            return
        }
        // Without a ShareFileProvider meta-data entry the authority defaults to
        // "<packageName>.fileProvider", for example "com.example.app.fileProvider".
        var fpPath = Utils.getMetaDataString(context, "ShareFileProvider")
        if (fpPath == null) {
            fpPath = context.packageName + ".fileProvider"
        }
        // The config turns on SDK logging and gives the SDK the file provider authority worked out
        // above. It also asks the SDK to clear its cache when a share completes and to register
        // its receiver with an outside activity.
        val registerConfig = XhsShareGlobalConfig().setEnableLog(true)
            .setFileProviderAuthority(fpPath)
            .setClearCacheWhenShareComplete(true)
            .setNeedRegisterReceiverWithOutsideActivity(true)
        XhsShareSdk.registerApp(context, appKey, registerConfig, object : XhsShareRegisterCallback {
            override fun onSuccess() {
                hasInit = true
                Log.i("XHSPlatform", "register app success")
            }

            // On error the code only writes a log line and dispatches no event. hasInit keeps its
            // old value, so sharing stays blocked after a failed registration.
            override fun onError(errorCode: Int, errorMessage: String?, exception: Exception?) {
                Log.i(
                    "XHSPlatform",
                    "register app error,errorCode: " + errorCode + " errorMessage: " + errorMessage + " exception: " + exception
                )
            }
        })
    }

    override fun identity(): String {
        return "26"
    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        // The init check runs before the install check, so an app that is not registered reports
        // the init-first failure even when Xiaohongshu is missing.
        if (!hasInit) {
            ShareManager.dispatchShareFailure(errorCode = ShareConstants.ShareError.ERROR_CALL_INIT_FIRST, errorMsg = "init first")
            return
        }
        if (!XhsShareSdkTools.isXhsInstalled(activity)) {
            ShareManager.dispatchUninstalled()
            return
        }

        // Error codes used here: -2 for missing image or Uri, -3 for not initialised.
        if (shareType == "2") {
            // Type "2" reads the single img field, while type "5" reads the images list.
            val img = data.img
            if (img == null) {
                ShareManager.dispatchShareFailure(errorCode = ShareConstants.ShareError.ERROR_ARGUMENT, errorMsg = "image is null")
                return
            }
            // The file is exposed to the "com.xingin.xhs" package and fetched uncompressed.
            FetchFileTask(activity, arrayListOf("com.xingin.xhs"), compress = false) { path ->
                if (path.isNullOrEmpty()) {
                    // A null path and an empty path are both treated as a failed fetch, and no
                    // note is shared in either case.
                    ShareManager.dispatchShareFailure(
                        errorCode = ShareConstants.ShareError.ERROR_ARGUMENT,
                        errorMsg = "get image uri failed"
                    )

                    return@FetchFileTask
                }

                val xhsNote = XhsNote()
                val xhsImageResourceBeans = ArrayList<XhsImageResourceBean>()
                // The path from FetchFileTask is used as is, as the image URL, and this one bean
                // makes a note with one image.
                val xhsImageResourceBean = XhsImageResourceBean.fromUrl(path)
                xhsImageResourceBeans.add(xhsImageResourceBean)

                xhsNote.setTitle(data.title)
                xhsNote.setContent(data.content)
                xhsNote.setImageInfo(XhsImageInfo(xhsImageResourceBeans))

                // The callback is set globally before every share, so the most recent share
                // replaces the one before it.
                XhsShareSdk.setShareCallback(object : XhsShareCallback {
                    override fun onSuccess(sessionId: String?) {
                        Log.i("XHSPlatform", "share success:$sessionId")
                        ShareManager.dispatchShareSuccess()
                    }

                    override fun onError(sessionId: String, errorCode: Int, errorMessage: String, throwable: Throwable?) {
                        Log.i("XHSPlatform", "share fail $sessionId-$errorCode-$errorCode-$throwable")
                        ShareManager.dispatchShareFailure(errorCode = errorCode, errorMsg = "share fail $sessionId-$errorCode-$errorCode-$throwable")

                    }

                    // onError2 carries both a new and an old error code. Only the new code decides
                    // between cancel and failure, and it is also the code passed to ShareManager.
                    override fun onError2(
                        sessionId: String,
                        newErrorCode: Int,
                        oldErrorCode: Int,
                        errorMessage: String,
                        throwable: Throwable?
                    ) {
                        Log.i(
                            "XHSPlatform",
                            "share fail $sessionId-$newErrorCode-$oldErrorCode-$errorMessage-$throwable"
                        )
                        // 用户取消分享
                        if (newErrorCode == -20400003) {
                            ShareManager.dispatchShareCancel()
                        } else {
                            ShareManager.dispatchShareFailure(
                                errorCode = newErrorCode,
                                errorMsg = "share fail $sessionId-$newErrorCode-$oldErrorCode-$errorMessage-$throwable"
                            )
                        }

                    }
                })

                // shareNote hands the note to the SDK. The outcome comes later through the
                // callback set just above, not from this call.
                XhsShareSdk.shareNote(activity, xhsNote)

                // Start is dispatched after shareNote is called, so a synchronous SDK callback
                // could report its result before the start event.
                ShareManager.dispatchShareStart()

            }.execute(img)
        } else if (shareType == "5") {
            // Only a null list is rejected here. An empty list passes this check and reaches
            // MultiImagesTask and the paths check below.
            val images = data.images
            if (images == null) {
                ShareManager.dispatchShareFailure(errorCode = ShareConstants.ShareError.ERROR_ARGUMENT, errorMsg = "image is null")
                return
            }
            // Each image is turned into a file Uri that "com.xingin.xhs" can read, with GIFs kept
            // animated.
            MultiImagesTask({ imageEntity: ImageEntity ->
                imageEntity.getFileUrl(activity, true, arrayListOf("com.xingin.xhs"))
            }) { paths ->
                if (paths.isNullOrEmpty()) {
                    // This covers a null or empty result list, where not a single path came back.
                    ShareManager.dispatchShareFailure(
                        errorCode = ShareConstants.ShareError.ERROR_ARGUMENT,
                        errorMsg = "get image uri failed"
                    )
                    return@MultiImagesTask
                }

                val xhsNote = XhsNote()
                val xhsImageResourceBeans = ArrayList<XhsImageResourceBean>()
                // Null entries are dropped, so paths [a, null, c] give a note with two images. A
                // list made up only of nulls passes the check above and still shares a note with
                // no images.
                paths.filterNotNull().forEach {
                    val xhsImageResourceBean = XhsImageResourceBean.fromUrl(it)
                    xhsImageResourceBeans.add(xhsImageResourceBean)
                }

                xhsNote.setTitle(data.title)
                xhsNote.setContent(data.content)
                xhsNote.setImageInfo(XhsImageInfo(xhsImageResourceBeans))

                // Unlike the single-image case, onError2 is not overridden here, so a user cancel
                // is not reported as a cancel on this path.
                XhsShareSdk.setShareCallback(object : XhsShareCallback {
                    override fun onSuccess(sessionId: String?) {
                        Log.i("XHSPlatform", "share success:$sessionId")
                        ShareManager.dispatchShareSuccess()
                    }

                    override fun onError(sessionId: String, errorCode: Int, errorMessage: String, throwable: Throwable?) {
                        Log.i("XHSPlatform", "share fail $sessionId-$errorCode-$errorCode-$throwable")
                        ShareManager.dispatchShareFailure(errorCode = errorCode, errorMsg = "share fail $sessionId-$errorCode-$errorCode-$throwable")
                    }
                })

                XhsShareSdk.shareNote(activity, xhsNote)

                // As in the single-image branch, start is dispatched only after shareNote has been
                // called.
                ShareManager.dispatchShareStart()
            }.execute(images)
        } else {
            // Any type other than "2" and "5" ends here without calling the SDK, and the rejected
            // shareType is passed along with the failure.
            ShareManager.dispatchUnSupport(shareType = shareType, errorMsg = "QQ don't support this shareType!")
        }
    }
}
