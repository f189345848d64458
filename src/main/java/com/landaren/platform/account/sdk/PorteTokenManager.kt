/*
 * Keeps two web tokens for the logged-in account in shared preferences: a cookie token and an
 * ltoken. Each one is stored as JSON holding the token, maxAge and the save time in seconds, then
 * encrypted, under a key that starts with the account's mid. The preferences file name depends on
 * the environment. The read helpers decrypt and parse an entry, and remove it if either step
 * fails. The obtain methods return a token only while less than 80% of its maxAge has passed, and
 * maintainToken asks LoginManager for fresh tokens once that point is crossed.
 */
package com.landaren.platform.account.sdk

import android.content.Context
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.utils.CryptoUtils
import com.landaRen.support.utils.GsonUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.utilities.PreferenceUtils
import java.util.Date

object PorteTokenManager {

    /**
     * Every read, write and clear goes through this name. Any call made before setEnv uses the
     * default file, and calling setEnv points at a different file without moving stored entries.
     */
    private var spName = "porte_sdk_token"
    private const val PORTE_LTOKEN_KEY = "porte_ltoken_key" // mid + xxxx
    private const val PORTE_COOKIE_TOKEN_KEY = "porte_cookie_token_key" // mid + xxxx

    /**
     * The file name takes the env's string form as a suffix, so each environment keeps its own
     * separate tokens.
     */
    internal fun setEnv(env: PorteEnv) {
        spName = "porte_sdk_token_$env"
    }

    /**
     * Wipes the whole file for the current environment, which removes the tokens of every mid
     * stored there.
     */
    internal fun clearSharedPreferences(context: Context) {
        PreferenceUtils.clear(context, spName)
    }

    /**
     * Does nothing when no account is logged in. For example, with maxAge 3600 and a save at
     * second 1000, the threshold is 2880. At second 3900, passTime is 2900, so a refresh is
     * requested.
     */
    fun maintainToken() {
        PorteAccountManager.getLoggedAccount() ?: return
        val cookieToken = getCookieToken()
        val lToken = getLToken()

        cookieToken?.let {
            try {
                // Seconds, matching the timeStamp the save methods write.
                val curTime = Date().time / 1000
                val passTime = curTime - it.timeStamp
                if (passTime > it.maxAge * 0.8) {
                    LoginManager.getCookieTokenBySToken(null)
                    PorteLogUtils.i("need get cookie token, $passTime ${it.maxAge}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        lToken?.let {
            try {
                val curTime = Date().time / 1000
                val passTime = curTime - it.timeStamp
                if (passTime > it.maxAge * 0.8) {
                    LoginManager.getLTokenBySToken(null)
                    PorteLogUtils.i("need get ltoken, $passTime ${it.maxAge}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * When no account is logged in, mid is null and the string template produces a key that begins
     * with "null_".
     */
    internal fun saveLToken(token: String, maxAge: Long) {
        val context = PorteInfo.applicationContext ?: return
        val account = PorteAccountManager.getLoggedAccount()
        val mid = account?.mid
        val curTime = Date().time / 1000
        val ltoken = LToken(token, maxAge, curTime)
        try {
            // If encrypt returns null, nothing is saved. Any exception is reported as a warning
            // and is not thrown to the caller.
            val srcStr = CryptoUtils.encrypt(GsonUtils.toString(ltoken)) ?: return
            PreferenceUtils.saveString(context, spName, "${mid}_${PORTE_LTOKEN_KEY}", srcStr)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
    }

    internal fun saveCookieToken(token: String, maxAge: Long) {
        val context = PorteInfo.applicationContext ?: return
        val account = PorteAccountManager.getLoggedAccount()
        val mid = account?.mid
        val curTime = Date().time / 1000

        val item = CookieToken(token, maxAge, curTime)
        try {
            val srcStr = CryptoUtils.encrypt(GsonUtils.toString(item)) ?: return
            PreferenceUtils.saveString(context, spName, "${mid}_${PORTE_COOKIE_TOKEN_KEY}", srcStr)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
    }

    /**
     * Returns null when the entry is missing, unreadable or empty, or once 80% of maxAge has
     * passed. This uses the same threshold as maintainToken, so a token withheld here is one that
     * maintainToken would refresh.
     */
    internal fun obtainCookieToken(): String? {
        val cookieToken = getCookieToken()
        if (cookieToken?.token.isNullOrEmpty()) {
            return null
        }

        cookieToken?.let {
            try {
                val curTime = Date().time / 1000
                val passTime = curTime - it.timeStamp
                if (passTime > it.maxAge * 0.8) {
                    return null
                }
                return it.token
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    internal fun obtainLToken(): String? {
        val token = getLToken()
        if (token?.token.isNullOrEmpty()) {
            return null
        }

        token?.let {
            try {
                val curTime = Date().time / 1000
                val passTime = curTime - it.timeStamp
                if (passTime > it.maxAge * 0.8) {
                    return null
                }
                return it.token
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Takes mid as an argument, so it can clear the entries of an account other than the one
     * currently logged in.
     */
    internal fun clearWebTokens(mid: String) {
        val context = PorteInfo.applicationContext ?: return
        try {
            PreferenceUtils.remove(context, spName, "${mid}_${PORTE_LTOKEN_KEY}")
            PreferenceUtils.remove(context, spName, "${mid}_${PORTE_COOKIE_TOKEN_KEY}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gson serializes these field names as the stored JSON keys. timeStamp is the save time in
     * epoch seconds.
     */
    data class CookieToken(
        val token: String,
        val maxAge: Long,
        val timeStamp: Long
    )

    data class LToken(
        val token: String,
        val maxAge: Long,
        val timeStamp: Long
    )

    /**
     * Returns null without an application context or a logged-in account. If decrypting or parsing
     * fails, the entry is deleted so the next read returns null instead of failing again.
     */
    private fun getCookieToken(): CookieToken? {
        val context = PorteInfo.applicationContext ?: return null
        val account = PorteAccountManager.getLoggedAccount() ?: return null
        val mid = account.mid
        var result: CookieToken? = null
        val string = PreferenceUtils.getString(context, spName, "${mid}_${PORTE_COOKIE_TOKEN_KEY}")
        string?.let {
            try {
                val decryptStr = CryptoUtils.decrypt(it)
                result = GsonUtils.toBean(decryptStr, CookieToken::class.java)
            } catch (e: Exception) {
                PreferenceUtils.remove(context, spName, "${mid}_${PORTE_COOKIE_TOKEN_KEY}")
                PorteLogUtils.reportWarning(e.stackTraceToString())
            }
        }

        return result
    }

    /**
     * Removes only the cookie token for this mid and leaves its ltoken in place.
     */
    internal fun cleanCookieToken(mid: String) {
        val context = PorteInfo.applicationContext ?: return
        try {
            PreferenceUtils.remove(context, spName, "${mid}_${PORTE_COOKIE_TOKEN_KEY}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors getCookieToken, using the ltoken key and type.
     */
    private fun getLToken(): LToken? {
        val context = PorteInfo.applicationContext ?: return null

        val account = PorteAccountManager.getLoggedAccount() ?: return null
        val mid = account.mid
        var result: LToken? = null
        val string = PreferenceUtils.getString(context, spName, "${mid}_${PORTE_LTOKEN_KEY}")
        string?.let {
            try {
                val decryptStr = CryptoUtils.decrypt(it)
                result = GsonUtils.toBean(decryptStr, LToken::class.java)
            } catch (e: Exception) {
                PreferenceUtils.remove(context, spName, "${mid}_${PORTE_LTOKEN_KEY}")
                PorteLogUtils.reportWarning(e.stackTraceToString())
            }
        }

        return result
    }

    /**
     * Removes only the ltoken for this mid and leaves its cookie token in place.
     */
    internal fun cleanLToken(mid: String) {
        val context = PorteInfo.applicationContext ?: return
        try {
            PreferenceUtils.remove(context, spName, "${mid}_${PORTE_LTOKEN_KEY}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
