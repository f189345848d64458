/*
 * Holds the role chosen on entering the game (server, role id, name, level and extra pairs) and
 * exposes it as a map, as a string and through an entered-game check. Every accessor and method
 * first checks the static runtimeDirector. When that is set and reports isRedirect for the
 * member's index, the call goes to invocationDispatch and the local body is skipped. Getters use
 * even indices and setters odd ones from 0 to 11, and the methods take 12 to 16. clear resets each
 * field through its setter and then passes null to the tracer.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import com.landaren.combo.SDKInternalTracer
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * GameData
 * 登录加进入游戏获取的角色相关数据，不是用户的信息
 */
class GameData {

    /** 角色所在的服务器 */
    var serverId: String = ""
        get() {
            // The lambda parameter named field is the director, and it hides the backing field
            // inside the braces. Only the return after the let reads the stored value, and the
            // same shadowing appears in every accessor below.
            runtimeDirector?.let { field ->
                if (field.isRedirect(0)) {
                    // The result is cast with as String, so a redirected getter must return a
                    // non-null String; otherwise the cast throws.
                    return field.invocationDispatch(
                        0,
                        this,
                        ArrayHelper.EMPTY
                    ) as String
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(1)) {
                    // A redirected setter passes the new value as its only argument and returns
                    // early, so the backing field keeps its old value.
                    field.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    /** 角色所在的服务器名称 */
    var serverName: String = ""
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(2)) {
                    return field.invocationDispatch(
                        2,
                        this,
                        ArrayHelper.EMPTY
                    ) as String
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(3)) {
                    field.invocationDispatch(3, this, value)
                    return
                }
            }
            field = value
        }

    /** 角色id */
    var roleId: String = ""
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(4)) {
                    return field.invocationDispatch(
                        4,
                        this,
                        ArrayHelper.EMPTY
                    ) as String
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(5)) {
                    field.invocationDispatch(5, this, value)
                    return
                }
            }
            field = value
        }

    /** 角色名称 */
    var roleName: String = ""
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(6)) {
                    return field.invocationDispatch(
                        6,
                        this,
                        ArrayHelper.EMPTY
                    ) as String
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(7)) {
                    field.invocationDispatch(7, this, value)
                    return
                }
            }
            field = value
        }

    /** 角色等级 */
    var roleLevel: String = ""
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(8)) {
                    return field.invocationDispatch(
                        8,
                        this,
                        ArrayHelper.EMPTY
                    ) as String
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(9)) {
                    field.invocationDispatch(9, this, value)
                    return
                }
            }
            field = value
        }

    /** 推游戏的额外数据 */
    var extData: HashMap<String, String> = hashMapOf()
        get() {
            // The cast checks only that the result is a HashMap; its String type arguments are not
            // verified at runtime.
            runtimeDirector?.let { field ->
                if (field.isRedirect(10)) {
                    return field.invocationDispatch(
                        10,
                        this,
                        ArrayHelper.EMPTY
                    ) as HashMap<String, String>
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(11)) {
                    field.invocationDispatch(11, this, value)
                    return
                }
            }
            field = value
        }

    fun isEnterGame(): Boolean {
        runtimeDirector?.let { field ->
            if (field.isRedirect(12)) {
                return field.invocationDispatch(
                    12,
                    this,
                    ArrayHelper.EMPTY
                ) as Boolean
            }
        }
        // Only serverId decides the result. TextUtils.isEmpty is true for null or "", so "" gives
        // false and "1001" gives true, whatever roleId holds.
        return !TextUtils.isEmpty(serverId)
    }

    fun getExtData(key: String, def: String?): String? {
        runtimeDirector?.let { field ->
            if (field.isRedirect(13)) {
                return field.invocationDispatch(
                    13,
                    this,
                    key, def
                ) as String?
            }
        }
        // containsKey is checked first, so a missing key yields def. With extData {"a" to "1"},
        // getExtData("b", "x") returns "x" and getExtData("a", "x") returns "1". Both mentions of
        // extData go through its getter, so a redirect on index 10 is consulted twice.
        return if (extData.containsKey(key)) extData[key] else def
    }

    fun clear() {
        runtimeDirector?.let { field ->
            if (field.isRedirect(14)) {
                field.invocationDispatch(
                    14,
                    this,
                    ArrayHelper.EMPTY
                )
                // Returning here also skips the tracer call, so a redirected clear decides by
                // itself whether the tracer is reset.
                return
            }
        }
        // These assignments go through the setters, so each reset can itself be redirected by
        // indices 1, 3, 5, 7, 9 and 11.
        serverId = ""
        serverName = ""
        roleId = ""
        roleName = ""
        roleLevel = ""
        // A new map is assigned instead of emptying the old one, so anyone holding the previous
        // map still sees its pairs.
        extData = hashMapOf()
        SDKInternalTracer.setGameRoleInfo(null)
    }

    fun toMap(): HashMap<String, String> {
        runtimeDirector?.let { field ->
            if (field.isRedirect(15)) {
                return field.invocationDispatch(
                    15,
                    this,
                    ArrayHelper.EMPTY
                ) as HashMap<String, String>
            }
        }
        val map = hashMapOf<String, String>()

        // extData is copied first, so the five fixed fields overwrite any extra pair with the same
        // key: extData {"roleId" to "x"} with roleId "42" yields roleId "42". Each call returns a
        // new map, so editing it leaves this object unchanged.
        extData.forEach {
            map[it.key] = it.value
        }
        map["serverId"] = serverId
        map["serverName"] = serverName
        map["roleId"] = roleId
        map["roleName"] = roleName
        map["roleLevel"] = roleLevel
        return map
    }

    override fun toString(): String {
        runtimeDirector?.let { field ->
            if (field.isRedirect(16)) {
                return field.invocationDispatch(
                    16,
                    this,
                    ArrayHelper.EMPTY
                ) as String
            }
        }
        return "GameData(serverId='$serverId', serverName='$serverName', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', extData=$extData)"
    }

    companion object {

        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
