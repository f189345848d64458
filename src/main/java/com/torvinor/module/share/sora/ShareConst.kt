/*
 * Groups the constants the share module relies on: dispatch function names, content type codes,
 * platform codes, keys for share request fields, and the section and field names of the share
 * configuration. The PLATFORM and TYPE keys label the two integers attached to every share result,
 * so changing these values changes what callers receive. The nested objects only hold compile-time
 * values and share no state.
 */
package com.torvinor.module.share.sora

/**
 * 常量区域
 *
 */
object ShareConst {
    /**
     * 执行方法名
     */
    object FuncName {
        /**
         * Prefix joined onto each function name below at compile time, so SHARE becomes
         * share_share and GAME_INIT becomes share_game_init.
         */
        const val MODULE_NAME = "share_"

        const val SHARE = MODULE_NAME + "share"
        const val GAME_INIT = MODULE_NAME + "game_init"
    }

    /**
     * Content kinds are numbered from 1 with no repeats, so each number names exactly one kind.
     */
    object ShareType {
        const val TEXT = 1
        const val IMAGE = 2
        const val WEB = 3
    }

    // 平台配置
    object SharePlatform {
        /**
         * Platform codes run from 1 to 25 with no gaps or repeats, so each number names exactly
         * one platform.
         */
        const val SINAWEIBO = 1
        const val QQ = 2
        const val WECHAT = 3
        const val TWITTER = 4
        const val KAKAOSTORY = 5
        const val QZONE = 6
        const val WECHATMOMENTS = 7
        const val FACEBOOK = 8
        const val INSTAGRAM = 9
        const val WHATSAPP = 10
        const val FACEBOOKMESSENGER = 11
        const val MIHOYO_MIX = 12
        const val MIHOYO_PIC = 13
        const val MIHOYO_COMMENT = 14
        const val HOYOLAB_MIX = 15
        const val HOYOLAB_PIC = 16
        const val HOYOLAB_COMMENT = 17
        const val MIHOYO_INSTANT = 18
        const val MIHOYO_FORWARD_INSTANT = 19
        const val BILI_BILI = 20
        const val DOUYIN = 21
        const val DOUYIN_FRIEND = 22
        const val TIKTOK = 23
        const val XHS_NOTE = 24
        const val HOYOLAB_TEMPLATE = 25
    }


    /**
     * Field keys for a share request or result; TYPE and PLATFORM are also the keys under which
     * the callback closure reports type and platform.
     */
    object ShareInfo {
        // 分享类型
        const val TYPE = "type"

        // 相关信息
        const val PLATFORM = "platform"
        const val SOURCE = "source"
        const val URL = "url"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val IMAGES = "images"
        const val POST = "post"
        const val FORUM = "forum"

        /**
         * The stored key is instant, not instant_id, so the constant name and its string differ.
         */
        const val INSTANT_ID = "instant"
        const val EVENT_ID = "event_id"
        const val URL_COVER = "url_cover"
        const val URL_TITLE = "url_title"
        const val TEMPLATE_ID = "template_id"
        const val CATEGORY_ID = "category_id"
        const val TOPICS = "topics"

        const val FILTER_TEMPLATE_ID = "filter_templates"
    }

    // 分享的某些内部配置信息
    object ShareModuleKey {
        /**
         * SHARE_CONFIG names a file rather than a section key, unlike the other entries here.
         */
        const val SHARE_CONFIG = "share_config.json"
        const val USE_INTENT = "use_intent"

        const val CONFIG_MIHOYO_MYS = "MiHoYoMYS"
        const val CONFIG_MIHOYO_MYS_GAMEID = "gameId"
        const val CONFIG_MIHOYO_MYS_APPID = "appId"

        const val CONFIG_WECHAT = "Wechat"
        const val CONFIG_WECHAT_BYPASS = "WechatByPass"

        const val CONFIG_QQ = "QQ"
        const val CONFIG_QQ_BYPASS = "BypassApproval"

        const val CONFIG_HOYOLAB = "HoYoLab"
        /**
         * Same string gameId as CONFIG_MIHOYO_MYS_GAMEID; the two differ only by the section they
         * are read under.
         */
        const val CONFIG_HOYOLAB_GAME_ID = "gameId"
        const val CONFIG_HOYOLAB_BACK_TO_GAME_TIP = "backToGameTip"

        const val CONFIG_QZONE = "QZone"
        const val CONFIG_SINAWEIBO = "SinaWeibo"
        const val CONFIG_KAKAOSTORY = "KakaoStory"

        const val CONFIG_DOUYIN = "DouYin"
        const val CONFIG_BILI_PIC_TEXT = "Bilibili"
        const val CONFIG_INSTAGRAM = "Instagram"
        const val CONFIG_FACEBOOK = "Facebook"
        const val CONFIG_TWITTER = "Twitter"
        const val CONFIG_WECHATMOMENTS = "WechatMoments"
        const val CONFIG_FACEBOOKMESSENGER = "FacebookMessenger"
        const val CONFIG_WHATSAPP = "WhatsApp"
        /**
         * These two section names are lowercase while the rest are capitalized, so any lookup has
         * to use this exact casing.
         */
        const val CONFIG_TIKTOK = "tiktok"
        const val CONFIG_XHS = "xhs"
    }
}
