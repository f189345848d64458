/*
 * Works out which app package a share target points at. A package name set on the object is used
 * as given. Otherwise the platform code is mapped to a package through a fixed table.
 */
package com.landaren.sora.share.core

data class ShareTargetAppInfo(
    private var targetPackageName: String? = null,
    var targetPlatform: String? = null
) {

    fun getTargetPackageName(): String? {
        // A null, empty or whitespace-only stored name falls back to the table, so a blank name
        // with platform "3" yields "com.tencent.mm".
        return if (targetPackageName.isNullOrBlank()) getSimpleTargetPackageName(targetPlatform) else targetPackageName
    }

    companion object {
        fun getSimpleTargetPackageName(targetPlatform: String?): String {
            // Several codes map to the same package, as "3", "7", "16" and "17" do. A null or
            // unlisted code, such as "25", returns an empty string rather than null.
            return when (targetPlatform) {
                "1" -> "com.sina.weibo"
                "2" -> "com.tencent.mobileqq"
                "3" -> "com.tencent.mm"
                "4" -> "com.twitter.android"
                "5" -> "com.kakao.talk"
                "6" -> "com.qzone"
                "7" -> "com.tencent.mm"
                "8" -> "com.facebook.katana"
                "9" -> "com.instagram.android"
                "10" -> "com.whatsapp"
                "11" -> "com.facebook.katana"
                "12" -> "com.landaren.hyperion"
                "13" -> "com.reddit.frontpage"
                "14" -> "com.landaren.hoyolab"
                "15" -> "tv.danmaku.bili"
                "16" -> "com.tencent.mm"
                "17" -> "com.tencent.mm"
                "18" -> "com.tencent.mobileqq"
                "19" -> "com.qzone"
                "20" -> "com.ss.android.ugc.aweme"
                "21" -> "com.ss.android.ugc.aweme"
                "22" -> "com.ss.android.ugc.aweme"
                "23" -> "com.zhiliaoapp.musically"
                "24" -> "com.facebook.katana"

                else -> ""
            }
        }
    }

}
