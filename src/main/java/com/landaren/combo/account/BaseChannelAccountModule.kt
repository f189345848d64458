/*
 * Supplies the default channel behaviour for the account module. Login data is rebuilt from the
 * stored SDK user record, and logout without confirmation reuses the base logout. The
 * anti-addiction check succeeds at once, and the interval, QR and app-id queries return fixed
 * empty values. Every method first checks the shared companion m__m: if it is set and isRedirect
 * returns true for that method's fixed index (0 to 8), invocationDispatch runs instead and its
 * result, cast to the declared type, is returned. Otherwise the local body runs, so subclasses get
 * these defaults unless they override them.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

abstract class BaseChannelAccountModule : BaseAccountModule(), ICNChannelModule {

    /**
     * Builds a new LoginData from SDKData.instance.userData on each call, or returns null when no
     * user is stored, and turns a null heartBeat into false. The non-redirected branch inside let
     * repeats the body below, so a field added to one must be added to the other.
     */
    @Override
    override fun getLoginData(): IAccountModule.LoginData? {
        m__m?.let { runtimeDirector ->
            val arguments =
                ArrayHelper.EMPTY
            return if (runtimeDirector.isRedirect(0)) runtimeDirector.invocationDispatch(
                0,
                this,
                *arguments
            ) as IAccountModule.LoginData? else {
                val userData =
                    SDKData.instance.userData ?: return null
                return IAccountModule.LoginData(
                    userData.comboId,
                    userData.openId,
                    userData.token,
                    userData.heartBeat ?: false,
                    userData.guest,
                    userData.isNewAccount,
                    userData.accountType,
                    userData.channelToken,
                    userData.data,
                )
            }
        }
        val userData =
            SDKData.instance.userData ?: return null
        return IAccountModule.LoginData(
            userData.comboId,
            userData.openId,
            userData.token,
            userData.heartBeat ?: false,
            userData.guest,
            userData.isNewAccount,
            userData.accountType,
            userData.channelToken,
            userData.data
        )
    }

    /**
     * Skips any confirmation by handing the same callback straight to the base logout.
     */
    @Override
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, callback)
                return
            }
        }
        logout(callback)
    }

    /**
     * Without a redirect the check always passes, reporting success with an empty JSONObject and
     * never reaching a failure path.
     */
    @Override
    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, callback)
                return
            }
        }
        callback.onSuccess(JSONObject())
    }

    /**
     * Returns -1L both when m__m is unset and when index 3 is not redirected; a dispatched result
     * is cast to Long, so a null result would throw.
     */
    @Override
    override fun antiAddictionIntervalTime(): Long {
        m__m?.let { runtimeDirector ->
            val arguments =
                ArrayHelper.EMPTY
            return (if (runtimeDirector.isRedirect(3)) runtimeDirector.invocationDispatch(
                3,
                this,
                *arguments
            ) else -1L) as Long
        }
        return -1L
    }

    /**
     * Each non-redirected call returns a new empty map, so a caller that changes it affects no
     * other caller.
     */
    @Override
    override fun getQrCodeRawData(): HashMap<String, Any> {
        m__m?.let { runtimeDirector ->
            val arguments =
                ArrayHelper.EMPTY
            return (if (runtimeDirector.isRedirect(4)) runtimeDirector.invocationDispatch(
                4,
                this,
                *arguments
            ) else hashMapOf<String, Any>()) as HashMap<String, Any>
        }
        return hashMapOf<String, Any>()
    }

    /**
     * Falls back to an empty string, not null, when not redirected.
     */
    @Override
    override fun getPassportAppId(): String {
        m__m?.let { runtimeDirector ->
            val arguments =
                ArrayHelper.EMPTY
            return (if (runtimeDirector.isRedirect(5)) runtimeDirector.invocationDispatch(
                5,
                this,
                *arguments
            ) else "") as String
        }
        return ""
    }

    @Override
    override fun openPersonalInfo() {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY)
                return
            }
        }
        ChannelPersonlInfoUtils.open()
    }

    /**
     * Does nothing unless m__m is set and index 7 is redirected; gameReconnection below works the
     * same way with index 8.
     */
    @Override
    override fun onGameReconnection() {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            }
        }
    }

    @Override
    override fun gameReconnection() {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(8)) {
                runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY)
            }
        }
    }

    companion object {

        // Hotfix redirect; when set, calls may be dispatched through it
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
