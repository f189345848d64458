/*
 * Constants for the share module: platform class names held as strings, size limits in bytes,
 * negative error codes, and string codes for share types and platforms. Every member is a
 * compile-time constant or an immutable list, so nothing here holds mutable state and callers may
 * read the values in any order.
 */
package com.landaren.sora.share.core

object ShareConstants {


    /**
     * Entries are class names in plain strings, so the compiler does not catch a moved or renamed
     * class. The order follows the SharePlatformConst ids from "1" to "26", except that "11"
     * (MESSENGER) has no entry. Up to WhatsAppPlatform the list index is the id minus one; from
     * HyperionPlatform onward it is the id minus two, so HyperionPlatform sits at index 10 with id
     * "12".
     */
    val PLATFORMS = listOf(
        "com.landaren.sora.share.weibo.WeiboPlatform",
        "com.landaren.sora.share.qq.QQPlatform",
        "com.landaren.sora.share.weixin.WeixinFriendPlatform",
        "com.landaren.sora.share.twitter.TwitterPlatform",
        "com.landaren.sora.share.kakao.KakaoStoryPlatform",
        "com.landaren.sora.share.qq.QZonePlatform",
        "com.landaren.sora.share.weixin.WeixinTimelinePlatform",
        "com.landaren.sora.share.facebook.FacebookPlatform",
        "com.landaren.sora.share.instagram.InstagramPlatform",
        "com.landaren.sora.share.whatsapp.WhatsAppPlatform",
        "com.landaren.sora.share.hyperion.HyperionPlatform",
        "com.landaren.sora.share.reddit.RedditPlatform",
        "com.landaren.sora.share.hoyolab.HoyolabPlatform",
        "com.landaren.sora.share.bilibili.BiliSharePlatform",
        "com.landaren.sora.share.weixin.bypass.WeiXinBypassFriendPlatform",
        "com.landaren.sora.share.weixin.bypass.WeiXinBypassTimelinePlatform",
        "com.landaren.sora.share.qq.bypass.QQByPassPlatform",
        "com.landaren.sora.share.qq.bypass.QZoneByPassPlatform",
        "com.landaren.sora.share.douyin.DouyinPlatform",
        "com.landaren.sora.share.douyin.DouyinIMPlatform",
        "com.landaren.sora.share.douyin.DouyinIntentPlatform",
        "com.landaren.sora.share.tiktok.TikTokPlatform",
        "com.landaren.sora.share.facebook.intent.FacebookIntentPlatform",
        "com.landaren.sora.share.system.SystemPlatform",
        "com.landaren.sora.share.xhs.XHSPlatform"
    )

    /**
     * Limits are in bytes, built as 1024 * 1024 * N, so a limit of 2 is 2,097,152 bytes and a
     * limit of 10 is 10,485,760 bytes.
     */
    object FileLimit {
        //    Sina Weibo图片不能超过2M
        const val SinaWeibo = (1024 * 1024 * 2).toLong()

        const val WeChat = (1024 * 1024 * 10).toLong()
        const val WeChatMoments = (1024 * 1024 * 10).toLong()

        //    QQ图片不能超过5M
        const val QQ = (1024 * 1024 * 5).toLong()

        const val TWITTER = (1024 * 1024 * 3).toLong()
        const val MiHoYoComment = (1024 * 1024 * 2).toLong() // 评论图片2MB

        // The Long literal makes the whole product Long arithmetic, so it cannot overflow Int; the
        // result is 10,485,760, the same as WeChat.
        const val HoYoLabPIC = (1024 * 1024 * 10L)

        const val MiHoYoPIC = (1024 * 1024 * 2L) // 转发图片2MB

        const val MiHoYoMIX = (1024 * 1024 * 2L) // 混合图片2MB
    }

    /**
     * The codes are negative Ints, each one distinct, running from -1 down to -4.
     */
    object ShareError {
        const val ERROR_UNKNOWN = -1
        const val ERROR_ARGUMENT = -2
        const val ERROR_CALL_INIT_FIRST = -3

        const val ERROR_QQ_CANNOT_SHARE_TEXT = -4
    }

    /**
     * The codes are the strings "1" to "6", not Ints, so they must be compared as strings.
     */
    object ShareTypeConst {
        //  纯文本
        const val TEXT = "1"

        //  纯图片
        const val IMAGE = "2"

        //  网页
        const val WEB_PAGE = "3"

        //  米游社
        const val HYPERION = "4"

        //  多图
        const val MULTI_IMAGES = "5"

        //  视频
        const val BILI_BILI = "6"
    }


    /**
     * The ids are the strings "1" to "26", each used once. Because they are strings, they sort
     * lexically, so "10" comes before "2".
     */
    object SharePlatformConst {
        //  新浪微博
        const val SINA_WEIBO = "1"

        //  QQ
        const val QQ_FRIENDS = "2"

        //  微信好友
        const val WECHAT_FRIENDS = "3"

        //  twitter
        const val TWITTER = "4"

        //  kakao
        const val KAKAO_STORY = "5"

        //  qq空间
        const val QQ_ZONE = "6"

        //  微信朋友圈
        const val WECHAT_TIMELINE = "7"
        const val FACEBOOK = "8"
        const val INSTAGRAM = "9"
        const val WHATSAPP = "10"

        /**
         * This is the only id with no matching class name in PLATFORMS.
         */
        const val MESSENGER = "11"

        //  社区
        const val HYPERION = "12"

        //  reddit
        const val REDDIT = "13"

        //  社区
        const val HOYOLAB = "14"

        //  哔哩哔哩
        const val BILIBILI = "15"

        //  微信好友（无需中间确认界面）
        const val WECHAT_FRIENDS_BYPASS = "16"

        //  微信朋友圈（无需中间确认界面）
        const val WECHAT_TIMELINE_BYPASS = "17"
        const val QQ_FRIENDS_BYPASS = "18"
        const val QQ_ZONE_BYPASS = "19"

        //  抖音
        const val DOUYIN = "20"
        const val DOUYIN_IM = "21"
        const val DOUYIN_INTENT = "22"
        const val TIKTOK = "23"
        const val FACEBOOK_INTENT = "24"
        const val SYSTEM = "25"
        const val XHS = "26"
    }

    const val META_KEY_FILE_PROVIDER = "ShareFileProvider"
    /**
     * This is a Long, like the FileLimit values.
     */
    const val MAX_SIZE_OF_THUMB = 32000L
}
