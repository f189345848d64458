/*
 * Shares text, and optionally the first image, to WeChat by sending an ACTION_SEND intent straight
 * to one of WeChat's share activities. share first checks that the package is installed. With no
 * usable image it sends text only; otherwise FetchFileTask resolves the image and its callback
 * passes a file or content Uri on to shareIntent. shareIntent picks the target screen from
 * identity(): "16" opens the friend screen and any other value the timeline. It reports the
 * outcome through ShareManager, and subclasses only change identity().
 */
package com.landaren.sora.share.weixin.bypass

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.lifecycle.LifecycleObserver
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import java.io.File
import java.net.URLConnection

open class WeiXinBypassBasePlatform : Platform, LifecycleObserver {

    companion object {
        // 微信包名
        const val PACKAGE_WECHAT = "com.tencent.mm"
        // 微信朋友圈页面
        const val TIME_LINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI"
        // 微信好友页面
        const val FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI"
    }

    override fun init(context: Context) {
    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        // When WeChat is absent, the only result is the uninstalled dispatch; nothing is launched.
        if (!isInstallApp(activity)) {
            ShareManager.dispatchUninstalled()
            return
        }
        if (data.images.isNullOrEmpty()) {
            shareIntent(data.content, null, activity)
            return
        }

        // Only the first image is shared; a null first entry falls back to text only.
        val entity = data.images?.get(0) ?: run {
            shareIntent(data.content, null, activity)
            return
        }

        FetchFileTask(activity, arrayListOf(PACKAGE_WECHAT), ShareConstants.FileLimit.WeChat) { path ->
            if (path == null) {
                shareIntent(data.content, null, activity)
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // 小于 7.0 复制到外部文件目录后直接共享文件
                    val file = File(path)
                    val newFile = File(activity.getExternalFilesDir(null), file.name)
                    // The copy is skipped when the file already sits in the external files
                    // directory; otherwise an existing file with the same name is overwritten.
                    if (newFile.absolutePath != file.absolutePath) {
                        file.copyTo(newFile, true)
                    }
                    shareIntent(data.content, Uri.fromFile(newFile), activity)
                } else {
                    // 7.0 及以上直接使用返回的 uri
                    val uri = Uri.parse(path)
                    shareIntent(data.content, uri, activity)
                }
                return@FetchFileTask
            }
        }.execute(entity)
    }

    /**
     * WeChat counts as installed when PackageManager returns its package info;
     * NameNotFoundException means it is not installed.
     */
    private fun isInstallApp(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(PACKAGE_WECHAT, PackageManager.GET_META_DATA)
            true
        } catch (pe: PackageManager.NameNotFoundException) {
            Log.d("WeiXinBasePlatform", "获取微信是否安装失败")
            false
        }
    }

    open fun shareIntent(shareText: String, shareImage: Uri?, context: Context) {
        val intent = Intent()
        val type: String?
        val className: String

        // Both branches differ only in the target activity, and the MIME type comes from the
        // extension in the Uri string, so an unknown extension gives a null type.
        if (identity() == "16") {
            className = FRIEND_UI
            if (shareImage != null) {
                type = URLConnection.getFileNameMap().getContentTypeFor(shareImage.toString())
            } else {
                type = "text/plain"
            }
        } else {
            className = TIME_LINE_UI
            if (shareImage != null) {
                type = URLConnection.getFileNameMap().getContentTypeFor(shareImage.toString())
            } else {
                type = "text/plain"
            }
        }

        val intentComponent = ComponentName(PACKAGE_WECHAT, className)
        intent.component = intentComponent
        intent.action = Intent.ACTION_SEND
        // The same text is placed in both the "Kdescription" extra and EXTRA_TEXT.
        intent.putExtra("Kdescription", shareText)
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        if (shareImage != null) {
            intent.type = type
            intent.putExtra(Intent.EXTRA_STREAM, shareImage)
        } else {
            intent.type = type
        }

        // 注意这两个 Flag
        intent.flags =
            (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Success is dispatched once the activity starts, not when the user finishes sharing, and
        // ActivityNotFoundException is reported as uninstalled.
        try {
            context.startActivity(intent)
            ShareManager.dispatchShareSuccess()
        } catch (e: ActivityNotFoundException) {
            ShareManager.dispatchUninstalled()
        }
    }

    override fun identity(): String {
        // The default "16" matches the friend branch in shareIntent.
        return "16"
    }
}
