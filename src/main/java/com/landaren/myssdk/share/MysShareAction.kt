/*
 * Collects a share request through chained setters that fill one MysShareActionBean. share() then
 * finds an installed MYS package, records the listener in the shared ShareListenerWrapper list,
 * and starts that package's share activity with the bean as a Gson JSON extra. Failures detected
 * on this side go straight to the listener, while the app's later answer is routed through the
 * shared list.
 */
package com.landaren.myssdk.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.google.gson.Gson
import com.landaren.myssdk.share.bean.MysShareActionBean
import com.landaren.myssdk.share.utils.LogUtils
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.landaren.myssdk.share.utils.PackageHelper
import com.landaren.myssdk.share.utils.ShareListenerWrapper

/**
 * 米游社分享: collects one share and hands it to the MYS app, which answers through
 * MysShareCallbackActivity or MysShareCallbackReceiver to the listener given to share().
 */
class MysShareAction(private val activity: Activity) {

    /**
     * One bean per action, so calling share() twice sends the same accumulated values again. Each
     * setter returns this action for chaining.
     */
    private val bean = MysShareActionBean()

    fun setShareType(shareType: MysShareActionBean.ShareType) = apply { bean.shareType = shareType }

    fun setTitle(title: String) = apply { bean.title = title }

    fun setContent(content: MysShareActionBean.ContentBean) = apply { bean.content = content }

    fun setTopicIds(topicIds: List<String>) = apply { bean.topicIds = topicIds }

    fun setForumId(forumId: String) = apply { bean.forumId = forumId }

    fun setGameId(gameId: String) = apply { bean.gameId = gameId }

    fun setAppId(appId: String) = apply { bean.appId = appId }

    fun setPostId(postId: String) = apply { bean.postId = postId }

    fun setInstantId(instantId: String) = apply { bean.instantId = instantId }

    /**
     * Without the MYS app the share fails at once with ERROR_NOT_INSTALLED.
     */
    fun share(listener: MysShareStatusListener) {
        val appPackage = mysPackage()
        if (appPackage == null) {
            listener.onShareError(ERROR_NOT_INSTALLED)
            return
        }
        // Set here rather than by a setter, so every bean that is sent carries the calling app's
        // package.
        bean.packageName = activity.packageName
        // Only the latest share's listener hears the app's answer.
        ShareListenerWrapper.mysShareStatusListenerList.clear()
        ShareListenerWrapper.mysShareStatusListenerList.add(listener)
        val intent = Intent(ACTION_SHARE)
            .setPackage(appPackage)
            .putExtra(KEY_SHARE_DATA, Gson().toJson(bean))
        try {
            activity.startActivity(intent)
            // onShareStart runs only after startActivity returns without throwing.
            listener.onShareStart()
        } catch (e: ActivityNotFoundException) {
            LogUtils.d("MYS_Share", "share activity not found: $e")
            listener.onShareError(ERROR_NOT_INSTALLED)
        }
    }

    private fun mysPackage(): String? {
        // A reported version of 0 or below counts as not installed, and the package checks are
        // skipped.
        if (PackageHelper.getMiHoYoAppVersion(activity) <= 0) {
            return null
        }
        // The release package is tried before the dev one. A package counts as present if it has a
        // launch intent or getPackageInfo succeeds; a thrown NameNotFoundException counts as
        // absent.
        return listOf(PACKAGE_RELEASE, PACKAGE_DEV).firstOrNull {
            activity.packageManager.getLaunchIntentForPackage(it) != null ||
                runCatching { activity.packageManager.getPackageInfo(it, 0) }.isSuccess
        }
    }

    companion object {
        const val PACKAGE_RELEASE = "com.landaren.hyperion"
        const val PACKAGE_DEV = "com.landaren.hyperiondev"
        const val ACTION_SHARE = "com.landaren.hyperion.action.SHARE"
        const val KEY_SHARE_DATA = "mys_share_data"
        const val ERROR_NOT_INSTALLED = -1
    }
}
