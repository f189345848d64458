/*
 * Declares the info module. It offers getters for channel, sub-channel, device and game
 * identifiers, and setters for game version, domain prefix and web view animation. It also has
 * helpers for region-specific language strings, the output port type and a game typeface. Setters
 * take nullable strings, while every getter returns a non-null string except the typeface.
 */
package com.landaren.combo.interf

import android.content.Context
import android.graphics.Typeface

/**
 * 信息获取模块
 *
 * 获取插件/渠道/SDK等的信息
 */
interface IInfoModule : IComboModuleInterfaceRoot {

    /**
     * 获取渠道id
     *
     * @return String channelId
     */
    fun getChannelId(): String

    /**
     * 获取子渠道id
     *
     * @return String channelId
     */
    fun getSubChannelId(): String

    /**
     * 获取当前设备的唯一表示符
     *
     * @return String DeviceId
     */
    fun getDeviceId(): String

    fun getDeviceFingerprint(): String

    fun setDomainPrefix(params: String?)

    fun setGameVersion(params: String?)

    fun setFullGameVersion(params: String?)

    /**
     * Takes game and gameBiz as two separate values; getGame and getGameBiz are the matching
     * getters in this interface.
     */
    fun setGameParams(game: String?, gameBiz: String?)

    fun getGame():String

    fun getGameBiz():String

    fun setWebviewAnimationEnable(params: String?)

    /**
     * Looks up a string by key; the return type is non-null, so a missing key must still yield a
     * string.
     */
    fun getMultiRegionLang(key:String):String

    fun getOutputPortType() : String

    /**
     * Nullable, so callers must handle the case where no typeface is returned.
     */
    fun getGameTypeface(context: Context): Typeface?

    object InvokeName {
        const val GET_CHANNEL_ID = "get_channel_id"
        const val GET_SUB_CHANNEL_ID = "get_sub_channel_id"
        const val GET_DEVICE_ID = "get_device_id"
        const val SET_GAME_PARAMETERS = "set_game_parameters"
        const val GET_DEVICE_FINGERPRINT = "get_device_fingerprint"
        const val GET_NATIVE_DEVICE_INFO = "get_native_device_info"
        const val SET_DOMAIN_PREFIX = "set_domain_prefix"
        const val SET_GAME_VERSION = "set_game_version"
        const val SET_FULL_GAME_VERSION = "set_full_game_version"
        // The value is spelled web_view_animation_enable, so matching must use this constant and
        // not a name derived from the method.
        const val SET_WEBVIEW_ANIMATION_ENABLE = "web_view_animation_enable"
        const val GET_REGION_MULTIPLE_LANGUAGE = "get_region_multiple_language"
        const val GET_OUTPUT_PORT_TYPE = "get_output_port_type"
    }
}
