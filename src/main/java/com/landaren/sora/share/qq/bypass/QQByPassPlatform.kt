package com.landaren.sora.share.qq.bypass

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import java.io.File
import java.net.URLConnection

/**
 * Shares to QQ by starting its JumpActivity with a plain ACTION_SEND intent instead of going
 * through an SDK.
 */
class QQByPassPlatform : Platform {

    /**
     * Set by isInstallApp before every share; stays empty until a QQ variant is found.
     */
    private var qqPackageName :String = "";

    override fun init(context: Context) {

    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        if (!isInstallApp(activity)) {
            ShareManager.dispatchUninstalled()
            return
        }
        when (shareType) {
            "1" -> {
                shareText(data.content, activity)
            }
            // Nothing is shared and no result is dispatched for this type
            "2" -> {
            }
            "5" -> {
                val images = data.images
                // Only the first image is shared; a null first entry fails the same way as an
                // empty list.
                if (images.isNullOrEmpty() || images[0] == null) {
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享参数异常,图片为空")
                    return
                }
                val imageItem = images[0]

                // The fetched file is limited to 5 * 1024 * 1024 = 5,242,880 bytes, and the QQ
                // package is passed so the result can be made readable by it.
                val fetchImageTask = FetchFileTask(
                    activity, arrayListOf(qqPackageName),
                    ShareConstants.FileLimit.QQ
                ) {
                    if(it==null){
                        ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享参数异常,图片为空")
                        return@FetchFileTask
                    }
                    // Below Android N a file Uri is used, so the image is copied into app external
                    // storage first.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        val fromFile = File(it)
                        val shareFile =
                            File(activity.getExternalFilesDir(null), fromFile.name)
                        // Copying onto itself is skipped when the fetched file already sits in
                        // that directory.
                        if (shareFile.absolutePath != fromFile.absolutePath) {
                            fromFile.copyTo(shareFile, true)
                        }
                        shareImage(data.content, Uri.fromFile(shareFile), activity)
                    } else {
                        // From N on, the callback string is taken as a Uri ready to hand to QQ.
                        val contentUri = Uri.parse(it)
                        shareImage(data.content, contentUri, activity)
                    }
                }
                fetchImageTask.execute(imageItem)
            }
            "3" -> {
                if (data.link.isEmpty()) {
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享参数异常")
                    return
                }
                shareText(data.link, activity);
            }
            else -> {
                ShareManager.dispatchUnSupport(shareType, "QQ don't support this shareType!")
            }
        }
    }

    // Tries the QQ variants in turn and remembers the package of the first one found
    private fun isInstallApp(context: Context): Boolean {
        var versionName: String?
        try {
            val pkgInfo = context.packageManager.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_META_DATA)
            versionName = pkgInfo.versionName
            qqPackageName = pkgInfo.packageName;
        } catch (t: Throwable) {
            try {
                Log.d("QQByPassPlatform","获取com.tencent.mobileqq是否安装失败")
                val pkgInfo = context.packageManager.getPackageInfo("com.tencent.tim", PackageManager.GET_META_DATA)
                versionName = pkgInfo.versionName
                qqPackageName = pkgInfo.packageName;
            } catch (t2: Throwable) {
                try {
                    Log.d("QQByPassPlatform","获取com.tencent.tim是否安装失败")
                    val pkgInfo = context.packageManager.getPackageInfo("com.tencent.minihd.qq", PackageManager.GET_META_DATA)
                    versionName = pkgInfo.versionName
                    qqPackageName = pkgInfo.packageName;
                } catch (t3: Throwable) {
                    Log.d("QQByPassPlatform","获取com.tencent.minihd.qq是否安装失败")
                    versionName = ""
                }

            }

        }

        // Succeeds only when a package was found with a non-empty version name.
        return !TextUtils.isEmpty(versionName);
    }

    private fun shareText(text: String, activity: Activity) {
        val qqIntent = Intent()
        qqIntent.putExtra(Intent.EXTRA_TEXT, text)
        // The text is sent under both the standard extra and "Kdescription".
        qqIntent.putExtra("Kdescription", text)
        qqIntent.action = Intent.ACTION_SEND;
        qqIntent.type = "text/plain";
        // CLEAR_TASK with NEW_TASK restarts QQ's task, so the share screen opens fresh.
        qqIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        qqIntent.setClassName(qqPackageName, "com.tencent.mobileqq.activity.JumpActivity")
        try {
            activity.startActivity(qqIntent)
            // Success means only that the activity started, not that the user completed the share.
            ShareManager.dispatchShareSuccess()
        } catch (exception: ActivityNotFoundException) {
            ShareManager.dispatchUninstalled()
        }
    }

    internal fun shareImage(text: String, uri: Uri, activity: Activity) {
        val qqIntent = Intent()
        qqIntent.putExtra(Intent.EXTRA_TEXT, text)
        qqIntent.putExtra("Kdescription", text)
        qqIntent.action = Intent.ACTION_SEND;
        qqIntent.putExtra(Intent.EXTRA_STREAM, uri);

        var type = URLConnection.getFileNameMap().getContentTypeFor(uri.toString())
        qqIntent.type = if (type == null || type.isEmpty()) "image/*" else type
        qqIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        qqIntent.setClassName(qqPackageName, "com.tencent.mobileqq.activity.JumpActivity")
        try {
            activity.startActivity(qqIntent)
            ShareManager.dispatchShareSuccess()
        } catch (exception: ActivityNotFoundException) {
            ShareManager.dispatchUninstalled()
        }
    }


    override fun identity(): String = "18"
}
