/*
 * Gives synchronized static access to the current role, user, channel and configuration values,
 * read from SDKData, SDKInfo and ConfigCenter. Each call reads the sources again and keeps
 * nothing. Missing user data or a missing extension value comes back as an empty string.
 */
package com.landaren.combo.channel.plugin

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import java.util.HashMap
import kotlin.jvm.JvmStatic

object ComboConfig {

    @JvmStatic
    @Synchronized
    fun getRoleData() = RoleData(
        serverId = SDKData.getInstance().gameData.serverId,
        serverName = SDKData.getInstance().gameData.serverName,
        roleId = SDKData.getInstance().gameData.roleId,
        roleName = SDKData.getInstance().gameData.roleName,
        roleLevel = SDKData.getInstance().gameData.roleLevel,
        extData = SDKData.getInstance().gameData.extData
    )

    @JvmStatic
    @Synchronized
    fun getOpenId(): String {
        // If userData is null or its openId is null, this returns "" rather than null.
        return SDKData.getInstance().userData?.openId ?: ""
    }

    @JvmStatic
    @Synchronized
    fun getToken(): String {
        return SDKData.getInstance().userData?.token ?: ""
    }

    @JvmStatic
    @Synchronized
    fun getChannelId(): Int {
        return SDKInfo.channelId
    }

    @JvmStatic
    @Synchronized
    fun getChannelValue(key: String): String {
        // An extension key with no value gives "", so callers cannot tell it apart from a key
        // stored as empty.
        return ConfigCenter.runtimeConfig().extensionValue(key) ?: ""
    }

    @JvmStatic
    @Synchronized
    fun didBoxConfigContain(key: String): Boolean {
        return ConfigCenter.prodConfig().config.containsKey(key)
    }

    @JvmStatic
    @Synchronized
    fun getBoxConfigValue(key: String): String {
        // The string template turns a missing key into the text "null". Use didBoxConfigContain
        // first when absence matters.
        return "${ConfigCenter.prodConfig().config[key]}"
    }

    @JvmStatic
    @Synchronized
    fun getDisableYSDKGuard(): Boolean {
        return SDKData.getInstance().initData.disableYSDKGuard
    }

    /**
     * All fields are var, so holders of a RoleData can change it after getRoleData returns.
     */
    data class RoleData(
        var serverId: String,
        var serverName: String,
        var roleId: String,
        var roleName: String,
        var roleLevel: String,
        var extData: HashMap<String, String>,
    )

}
