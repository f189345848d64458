/*
 * Holds compile-time constants for the login platform layer, grouped into nested objects by
 * concern: logout and exit outcome codes, business error codes, function-name strings, map keys
 * for role, product and pay data, and codes that stop entry into the game. Every member is a const
 * val, so each use is inlined where it appears and changing a value needs the callers rebuilt.
 * Most function names are built by string templates over the MODULE_NAME prefix, and several key
 * strings repeat with the same value across groups. The whole object is deprecated, so each use
 * draws a compiler warning.
 */
package com.torvinor.module.platform.constants

/**
 * 分散整理到不同的模块当中去
 * 预计1.33版本以前处理完成
 */
@Deprecated("分散整理到不同的模块当中去, 预计1.33版本以前处理完成")
object PlatformConst {

    /**
     * 用户登出等逻辑
     */
    object LogoutInfo {
        /* 未登录的账号登出之后不做任何处理*/
        const val LOGOUT_NOT_LOGIN = 100

        /* 已经登陆的账号登出之后呈现登陆界面*/
        const val LOGOUT_OPEN_LOGIN = 101

        /* 游戏预登出方法没有实现*/
        const val LOGOUT_TYPE_NO_IMPLEMENT = 102

        /* 游戏预登出方法不拉起弹窗,使用SDK逻辑登出*/
        const val LOGOUT_TYPE_NOT_DIALOG = 103

        /* 游戏预登出方法拉起游戏提供的弹窗*/
        const val LOGOUT_TYPE_OPEN_DIALOG = 104
    }

    /**
     * 账号退出或者退游戏操作
     */
    object ExitInfo {
        /* 游戏预退出游戏没有实现*/
        const val EXIT_TYPE_NO_IMPLEMENT = 200

        /* 游戏预退出游戏不拉起弹窗,使用SDK逻辑退出*/
        const val EXIT_TYPE_NOT_DIALOG = 201

        /* 游戏预退出游戏拉起游戏提供的弹窗*/
        const val EXIT_TYPE_OPEN_DIALOG = 202
    }

    /**
     * http业务相关错误码
     */
    object HttpCode {
        /**
         * Negative, unlike the two pay codes that follow, and in the same negative range as the
         * enter-game stop codes in RoleInfo.
         */
        const val LOGIN_AI = -108

        const val PAY_RISK = 135
        const val PAY_AI = 122
    }

    /**
     * 功能名称相关的常量
     */
    object FuncName {
        /**
         * Prefix joined into most FuncName values below. Because it is const, the templates stay
         * compile-time constants: INIT is "login_init", and changing this prefix renames every
         * prefixed function at once.
         */
        const val MODULE_NAME = "login_"

        const val INIT = "${MODULE_NAME}init"

        const val LOGIN = "${MODULE_NAME}login"

        const val LOGOUT = "${MODULE_NAME}logout"

        const val LOGOUT_WITHOUT_CONFIRM = "${MODULE_NAME}logout_without_confirm"

        const val EXIT = "${MODULE_NAME}exit"

        const val PAY = "${MODULE_NAME}pay"

        const val ENTER_GAME = "${MODULE_NAME}enter_game"

        const val NOTIFY_LOGIN = "${MODULE_NAME}notify_login"

        const val NOTIFY_LOGOUT = "${MODULE_NAME}notify_logout"

        /**
         * 安全模块
         */
        const val GUARDIAN = "${MODULE_NAME}guardian"

        /**
         * The suffix keeps camelCase, so the full value is "login_realName", unlike the snake_case
         * suffixes around it, and string comparisons must match that case exactly.
         */
        const val REALNAME = "${MODULE_NAME}realName"

        /**
         * 游戏数据上报
         */
        const val CREATE_ROLE = "${MODULE_NAME}create_role"

        const val LEVEL_UP = "${MODULE_NAME}level_up"


        /**
         * 通知性事件
         */
        const val NOTIFY_BIND_MOBILE_ACCOUNT = "notify_bind_mobile_account"

        /**
         * Like NOTIFY_BIND_MOBILE_ACCOUNT above, this name has no MODULE_NAME prefix, so its value
         * is exactly "notify_bind_account". NOTIFY_GUEST_BIND_UID and NOTIFY_REAL_NAME_ACCOUNT are
         * also unprefixed, while NOTIFY_LOGIN and NOTIFY_LOGOUT carry the prefix.
         */
        const val NOTIFY_BIND_ACCOUNT = "notify_bind_account"

        /**
         * 绑定账号相关
         */
        const val BIND = "${MODULE_NAME}bind"

        /**
         * 游客登录提示绑定
         */
        const val NOTIFY_GUEST_BIND_UID = "notify_guest_bind_uid"

        /**
         * 登录拿名字接口
         */
        const val GET_ACCOUNT_NAME = "${MODULE_NAME}get_account_name"

        const val GET_ASTERISK_NAME = "${MODULE_NAME}get_asterisk_name"

        const val NOTIFY_REAL_NAME_ACCOUNT = "notify_real_name_account"

        /**
         * "login_exit_game" and EXIT's "login_exit" are different strings, so a comparison by
         * value treats them as two separate functions.
         */
        const val EXIT_GAME = "${MODULE_NAME}exit_game"

        const val OPEN_USER_CENTER = "${MODULE_NAME}open_user_center"

        const val HAS_USER_CENTER = "${MODULE_NAME}has_user_center"

        const val HAS_FORUM = "${MODULE_NAME}has_forum"

        const val OPEN_FORUM = "${MODULE_NAME}open_forum"

        const val HAS_CUSTOMER_SERVICE = "${MODULE_NAME}has_customer_service"

        const val OPEN_CUSTOMER_SERVICE = "${MODULE_NAME}open_customer_service"

        const val SCAN_CODE = "${MODULE_NAME}scan_code"

        const val SWITCH_ROLE = "${MODULE_NAME}switch_role"

        const val IS_ACCOUNT_REAL_NAME = "${MODULE_NAME}is_account_real_name"

        const val IS_ACCOUNT_BIND_MOBILE = "${MODULE_NAME}is_account_bind_mobile"

        const val HAS_SCAN_FUNC = "${MODULE_NAME}has_scan_func"

        /**
         * 渠道商品相关接口
         */
        const val GET_PRODUCT_LIST = "${MODULE_NAME}get_product_list"

        const val GET_PRICE_TIER = "${MODULE_NAME}get_price_tier"

        const val SET_ENV = "${MODULE_NAME}set_env"

        const val SET_LANGUAGE = "${MODULE_NAME}set_language"

        const val SET_SERVER_ID = "${MODULE_NAME}set_server_id"

        const val SET_DEVICE_ID = "${MODULE_NAME}set_device_id"

        const val SHOW_PROMOTIONAL_MESSAGE = "${MODULE_NAME}show_promotional_message"

        /**
         * 进入游戏前的检查
         */
        const val WILL_ENTER_GAME = "${MODULE_NAME}will_enter_game"
    }

    /**
     * GameInfo的相关常量配置
     */
    object RoleInfo {
        /**
         * These keys are snake_case, but GameData.toMap writes camelCase keys such as "serverId",
         * so these constants do not find anything in a map built by toMap.
         */
        const val SERVER_ID = "server_id"
        const val SERVER_NAME = "server_name"
        const val ROLE_ID = "role_id"
        const val ROLE_NAME = "role_name"
        const val ROLE_LEVEL = "role_level"

        /**
         * 进入游戏前停止的错误码
         */
        const val WILL_ENTER_GAME_NEED_ANTI_INDULGENCE = -117

        const val WILL_ENTER_GAME_NEED_REAL_NAME = -118

        const val WILL_ENTER_GAME_NEED_GUARDIAN = -119
    }

    /**
     * 商品Model相关的字段
     */
    object ProductInfo {
        /**
         * ProductInfo mixes camelCase keys, from here down to PRODUCTIDENTIFIER, with snake_case
         * keys from T_PRICE onward. PRICETIER ("priceTier") and PRICE_TIER ("price_tier") are
         * different keys, so picking the wrong constant reads a different entry.
         */
        const val LOCALIZEDDESCRIPTION = "localizedDescription"

        const val COUNTRY = "country"

        const val COUNTRYCODE = "countryCode"

        const val CURRENCY = "currency"

        const val CURRENCYCODE = "currencyCode"

        const val CURRENCYSYMBOL = "currencySymbol"

        const val LOCALIZEDTITLE = "localizedTitle"

        const val PRICE = "price"

        const val PRICETIER = "priceTier"

        const val PRODUCTIDENTIFIER = "productIdentifier"

        const val TIERS = "tiers"

        const val DATA = "data"

        const val SHOW_PRICE = "showPrice"

        const val T_PRICE = "t_price"

        const val TIER_ID = "tier_id"

        /**
         * Same value as PayInfo.PRICE_TIER, and PRODUCT_ID below equals PayInfo.PRODUCT_ID, so
         * product maps and pay maps share these two keys.
         */
        const val PRICE_TIER = "price_tier"

        const val PRODUCT_ID = "product_id"

        const val SYMBOL = "symbol"
    }

    /**
     * 支付信息相关的数据
     */
    object PayInfo {

        /**
         * 金额
         */
        const val AMOUNT = "amount"

        /**
         * 扩展字段
         */
        const val BIZ_META = "biz_meta"

        /**
         * 币种
         */
        const val CURRENCY = "currency"

        /**
         * 消耗
         */
        const val EXPEND = "expend"

        /**
         * 渠道商品号
         */
        const val GOODS_PLAT = "goods_plat"

        /**
         * 通知地址
         */
        const val NOTIFY_URL = "notify_url"

        /**
         * 外部订单号
         */
        const val ORDER_ID = "order_id"

        /**
         * 物品档位ID或者价格ID
         */
        const val PRICE_TIER = "price_tier"

        const val PRODUCT_DESC = "product_desc"

        /**
         * 商品id
         */
        const val PRODUCT_ID = "product_id"

        /**
         * 商品名称
         */
        const val PRODUCT_NAME = "product_name"
    }
}
