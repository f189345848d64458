/*
 * Applies optional text-size increase and decrease values from the bundled config_combo.json
 * during init, and forwards login and login-verification requests to ComboLoginManager. Subclasses
 * inherit empty game lifecycle hooks.
 */
package com.landaren.combo.account

import android.app.Application
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

abstract class BaseAccountModule: IChannelModule, IGameLifecycle{

    override fun init(context: Application) {
        val params: Map<String, String> = Tools.getConfigMapJson(context, "config_combo.json")
        if (params.containsKey("word_size_add")) {
            // A present but blank or non-numeric value throws NumberFormatException here.
            Text.changeSize(Text.Type.ADD, params["word_size_add"]?.toInt() ?: 0)
        }
        // When both keys exist, the increase is applied first, then the decrease.
        if (params.containsKey("word_size_sub")) {
            Text.changeSize(Text.Type.SUB, params["word_size_sub"]?.toInt() ?: 0)
        }
    }

    /**
     * Despite the names, this calls comboLoginVerify, while comboLoginVerify below calls
     * loginVerify.
     */
    fun startComboLogin(params: JSONObject, callback: ComboLoginManager.IComboLoginCallback) {
        ComboLoginManager.comboLoginVerify(params, callback)
    }

    fun comboLoginVerify(params: JSONObject, callback: ComboLoginManager.IComboLoginVerifyCallback) {
        ComboLoginManager.loginVerify(params, callback)
    }

    override fun onGameInitStart() {}

    override fun onGameInitSuccess() {}

    override fun onGameReconnection() {}
}
