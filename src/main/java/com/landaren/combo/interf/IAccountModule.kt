/*
 * Declares the contract an account module implements: initialization, login and logout, role
 * events, guest phone binding, exit, payment and getters for the current account, role and server.
 * Each asynchronous operation reports back through its own callback interface. Login results
 * arrive as a ComboLoginResponseEntity, which can flatten itself into a map of snake_case keys.
 * InvokeName and NotifyEvent hold the string names of operations and events. The companion object
 * holds the numeric result codes, most of them negative and derived from LOGIN_BASE.
 */
package com.landaren.combo.interf

import org.json.JSONObject

interface IAccountModule: IComboModuleInterfaceRoot {
    /**
     * Snapshot of a logged-in session as returned by getLoginData. isNewAccount is nullable,
     * unlike the non-null isNewAccount in ChannelLoginResponseEntity, so holders of this class
     * must handle the unknown case.
     */
    data class LoginData (
        val comboId: Long,
        val openId: String,
        val token: String,
        val heartBeat: Boolean,
        val guest: Boolean,
        val isNewAccount: Boolean?,
        val accountType: Int,
        val channelToken: String,
        val data: String
    )

    data class ChannelLoginResponseEntity(
            val channelToken: String?,
            val uuid: String,
            /**
             * 是否游客登陆
             */
            val isGuest: Boolean,
            val isNewAccount: Boolean
    )

    /**
     * Pairs the channel-level login result with the combo identifiers. toResponseMap reads fields
     * from both levels.
     */
    data class ComboLoginResponseEntity(
            val channel: ChannelLoginResponseEntity,
            val openId: String,
            val comboToken: String,
            val deviceId: String,
            val channelId: Int,
            val appId: Int,
            val accountType: Int,
            /**
             * 扩展参数，会合并到响应数据中
             */
            val extensionParams: JSONObject
    ) {
        /**
         * Builds a fresh HashMap on every call. It copies the nine fixed fields under snake_case
         * keys, taking channel_token, guest and is_new_register from the nested channel entity,
         * then copies every key of extensionParams.
         */
        fun toResponseMap(): HashMap<String, Any?> {
            return hashMapOf<String, Any?>().apply {
                this["app_id"] = appId
                this["channel_id"] = channelId
                this["channel_token"] = channel.channelToken
                this["account_type"] = accountType
                this["open_id"] = openId
                this["combo_token"] = comboToken
                this["device_id"] = deviceId
                this["guest"] = channel.isGuest
                this["is_new_register"] = channel.isNewAccount
                // Extension keys are written after the fixed keys, so a clashing name wins. For
                // example, an extensionParams entry "guest": false replaces the value copied from
                // channel.isGuest. Values are taken as JSONObject returns them, without
                // conversion.
                extensionParams.keys().forEach {
                    this[it] = extensionParams.get(it)
                }
            }
        }
    }

    /**
     * A login ends in one of three outcomes. Only onFailed carries a numeric code, together with
     * the exception behind it.
     */
    interface ILoginCallback {
        fun onSuccess(message: String, entity: ComboLoginResponseEntity)
        fun onCancel()
        fun onFailed(code: Int, e: java.lang.Exception)
    }

    interface ILogoutCallback : INormalCallback {
        fun onCancel()
    }

    interface ISwitchRoleCallback : INormalCallback

    interface IGuestBindCallback: INormalCallback

    interface IExitCallback: INormalCallback

    /**
     * Payment has four outcomes, including onUnknown for a result that is neither success nor
     * failure. On success, orderId may be null, while updateUserData is a non-null map.
     */
    interface IPayCallback {
        fun onCancel(message: String?)
        fun onFailure(code: Int, e: Exception)
        fun onSuccess(message: String, orderId: String?, updateUserData: Map<String, Any>)
        fun onUnknown(message: String?)
    }

    interface IAccountModuleInitCallback: INormalCallback

    interface IUserCenterCallback {
        fun onSuccess(message: String)
        fun onFailed(code: Int, message: String)
    }
    interface IResultCallback {
        fun onResult(result: String?)
    }

    interface IMiHoYoSDKNotifyCallback {
        fun onOpenBind()
        fun onBindUserCenterNotify(guestId: String?, aid: String?, token: String?)
        fun onAccountSwitch()
        fun onBindPhoneNotify(uid: String?)
        fun onRealNameNotify(uid: String?)
    }

    /**
     * String identifiers for account operations, all lowercase snake_case.
     */
    object InvokeName {
        const val INIT = "init"
        const val LOGIN = "login"
        const val LOGOUT = "logout"
        const val LOGOUT_WITHOUT_CONFIRM = "logout_without_confirm"
        const val LEVEL_UP = "level_up"
        const val SWITCH_ROLE = "switch_role"
        const val CREATE_ROLE = "create_role"
        const val GET_ASTERISK_NAME = "get_asterisk_name"
        const val GET_ACCOUNT_NAME = "get_account_name"
        const val BIND = "bind"
        const val BIND_MOBILE = "bind_mobile"
        const val BIND_EMAIL = "bind_email"
        const val BIND_REAL_NAME = "bind_real_name"
        const val VERIFY_EMAIL = "verify_email"
        const val EXIT = "exit"
        const val PAY = "pay"
        const val LIST_GOODS = "list_goods"
        const val GET_PRODUCT_LIST = "get_product_list"
        const val SET_PRODUCTS = "set_products"
        const val GET_PRICE_TIER = "get_price_tier"
        const val SHOW_PROMOTIONAL_MESSAGE = "show_promotional_message"
        const val SCAN_CODE = "scan_code"
        const val GET_BIND_STATE = "get_bind_state"
        const val IS_ACCOUNT_BIND_MOBILE = "is_account_bind_mobile"
        const val IS_ACCOUNT_REAL_NAME = "is_account_real_name"
        const val OPEN_USER_CENTER = "open_user_center"
        const val CLOSE_USER_CENTER = "close_user_center"
        const val HAS_USER_CENTER = "has_user_center"
        const val HAS_SCAN_FUNC = "has_scan_func"
        const val OPEN_FORUM = "open_forum"
        const val HAS_FORUM = "has_forum"
        const val OPEN_CUSTOMER_SERVICE = "open_customer_service"
        const val HAS_CUSTOMER_SERVICE = "has_customer_service"
        const val OPEN_PERSONAL_INFO = "open_personal_info"
        const val SET_SERVER_ID = "set_server_id"
        const val SET_ACCOUNT = "set_account"
        const val ENTER_GAME = "enter_game"
        const val WILL_ENTER_GAME = "will_enter_game"
        const val GAME_RECONNECTION = "game_reconnection"
    }
    /**
     * String identifiers for events raised toward the game. Some constant names differ from their
     * values; NOTIFY_RED_POINT holds "info_red_point". LOGOUT here and InvokeName.LOGOUT share the
     * string "logout" but live in separate objects.
     */
    object NotifyEvent {

        const val REAL_NAME_ACCOUNT = "real_name_account"

        const val GUEST_BIND_UID = "guest_bind_uid"

        const val NOTIFY_RED_POINT = "info_red_point"

        // 快登绑定手机事件
        const val BIND_MOBILE_ACCOUNT = "bind_mobile_account"

        // 防沉迷自定义用户中心路由信息
        const val NOTIFY_ANTI_INDULGENCE = "anti_addiction"

        // 疲劳自定义用户中心路由信息
        const val NOTIFY_FATIGUE_REMINDER = "fatigue_reminder"

        const val DOWNLOAD_STATE_CHANGE = "download_state_change"

        const val DOWNLOAD_ALL_PROGRESS = "download_all_progress"

        const val DOWNLOAD_OVER = "download_over"

        // 错误提示信息
        const val ERROR = "error"

        // 组件提供给游戏的登出回调
        const val LOGOUT = "logout"
    }

    /**
     * The exit and init codes take the fixed values -110 to -115, in the gap between the pay codes
     * around -107..-109 and those from -116 down.
     */
    companion object {
        const val EXIT_FAILED = -110
        const val EXIT_CANCEL = -112

        // 没有配置退出SDK后的游戏弹窗提示
        const val EXIT_NO_DIALOG = -111

        const val EXIT_ERROR = -113

        const val INIT_FAILED = -114

        const val INIT_ERROR = -115

        const val LOGIN_BASE = -100

        /**
         * Each code counts down from LOGIN_BASE: failed -101, cancel -102, error -103. The logout
         * codes continue the same sequence below.
         */
        const val LOGIN_FAILED = LOGIN_BASE - 1
        const val LOGIN_CANCEL = LOGIN_BASE - 2
        const val LOGIN_ERROR = LOGIN_BASE - 3

        /**
         * Logout codes evaluate to -104, -105 and -106.
         */
        const val LOGOUT_FAILED = LOGIN_BASE - 4
        const val LOGOUT_CANCEL = LOGIN_BASE - 5
        const val LOGOUT_ERROR = LOGIN_BASE - 6

        /**
         * Derived from LOGOUT_ERROR (-106), giving cancel -108, failed -107 and error -109; the
         * order of declaration does not match the order of values.
         */
        const val PAY_CANCEL = LOGOUT_ERROR - 2
        const val PAY_FAILED = LOGOUT_ERROR - 1
        const val PAY_ERROR = LOGOUT_ERROR - 3

        // 支付时获取商品信息的通用错误
        const val PAY_GET_GOODS_COMMON_ERROR = -1

        // 获取商品时，如果是服务端返回错误的话
        const val PAY_GET_GOODS_SERVER_RESPONSE_ERROR = 103

        // 获取价格档位失败
        const val PAY_PRICE_TIER_FAILED = PAY_ERROR - 8

        // 未知错误
        const val PAY_UNKONWEN = PAY_ERROR - 7

        // 通用的支付错误
        const val PAY_ERROR_COMMON = -999
        // 因商品平台导致的支付错误
        const val PAY_ERROR_CAUSE_GOODS_PLATFORM = 141



        /**
         * PAY_ERROR (-109) minus 9 gives -118. PAY_LAUNCH below gives -120, and the two codes
         * declared above evaluate to -117 (price tier) and -116 (unknown).
         */
        const val PAY_GET_PRODUCT_LIST_FAILED = PAY_ERROR - 9

        const val PAY_LAUNCH = PAY_ERROR - 11

        // 显示商品促销后，所需的指定动作
        const val PAY_SHOW_PROMOTIONAL_MESSAGE_FAILED = -1

        const val PAY_SHOW_PROMOTIONAL_MESSAGE_NAVIGATE_TO_STORE = 0

        const val PAY_SHOW_PROMOTIONAL_MESSAGE_NO_ACTION_NEEDED = 1

        /**
         * Shares the value -1 with PAY_GET_GOODS_COMMON_ERROR and
         * PAY_SHOW_PROMOTIONAL_MESSAGE_FAILED. These codes are told apart only by which operation
         * returned them.
         */
        const val PAY_SET_PRODUCTS_FAILED = -1
    }


    fun realInit(callback: IAccountModuleInitCallback)

    fun login(callback: ILoginCallback)

    /**
     * Accepts a null callback, unlike logoutWithoutConfirm, which requires one.
     */
    fun logout(callback: ILogoutCallback?)
    fun logoutWithoutConfirm(callback: ILogoutCallback)
    fun levelUp()
    fun switchRole(callback: ISwitchRoleCallback)

    fun createRole()
    /**
     * 游客绑定手机
     */
    fun guestBindPhone(callback: IGuestBindCallback)

    fun exitGame(callback: IExitCallback)

    /**
     * Every order parameter is nullable, and only the callback is required, so implementations
     * must decide which missing fields they reject.
     */
    fun pay(
            amount: Int?,
            gameProductId: String?,
            productName: String?,
            productDesc: String?,
            expend: String?,
            orderId: String?,
            currency: String?,
            foreignSerial: String?,
            encodeOrder: String?,
            goodsPlat: String?,
            bizMeta: String?,
            callback: IPayCallback
    )

    fun gameReconnection()
    fun getRoleId(): String?

    fun getRoleLevel(): String?

    fun getPassportAppId(): String

    fun getAccountId(): String

    fun getAccountType(): String

    fun setAccount(uid: String?, token: String?, account: String?)
    fun cloudGameLogin(callback: ILoginCallback)

    /**
     * Returns null when no LoginData is available.
     */
    fun getLoginData(): LoginData?

    fun getServerId(): String?
}
