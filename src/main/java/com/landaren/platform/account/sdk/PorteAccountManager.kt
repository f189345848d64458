/*
 * Keeps account state in three places: an in-memory current account, a login flag in a
 * SharedPreferences file whose name depends on the environment, and Account records stored as Gson
 * JSON through AccountDao. Game-token accounts are written by transferMDKAccount under their aid,
 * and other accounts by saveAccount under their mid. Both writers evict the oldest row when a new
 * non-Tap account would exceed the limit. Readers parse stored JSON and skip rows that fail,
 * logging a warning. setEnv must run before the login flag is used, because it picks which
 * preferences file is read and written.
 */
package com.landaren.platform.account.sdk

import android.content.Context
import com.google.gson.Gson
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.constant.TokenType
import com.landaren.platform.account.sdk.db.AccountDao
import com.landaren.platform.account.sdk.entity.TokenEntity
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.utilities.PreferenceUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 账号相关逻辑的处理
 */
public object PorteAccountManager {

    /**
     * Only ever held in memory. getCurrentAccount returns a copy instead of this instance, so
     * callers cannot replace it.
     */
    private var currentAccount: Account? = null

    // 游戏账号最大保存数量
    private var accountNumberLimit = 10
    /**
     * There is no range check. With a value of 0 or below, isNumberLimit is true for every new
     * account, so each save of a new non-Tap account first evicts the oldest row.
     */
    public fun setAccountNumberLimit(value: Int) {
        this.accountNumberLimit = value
    }

    // sp 文件名
    private var spName: String = "porte_sdk_account"

    /**
     * 登录状态的存储 key
     */
    private const val LOGIN_STATUS_KEY = "login_status"

    /**
     * 是否是已登录状态
     */
    public fun getLoginStatus(): Boolean {
        // Without an application context the user is reported as logged out, not as an error.
        val context = PorteInfo.applicationContext ?: return false
        return PreferenceUtils.getBoolean(context, spName, LOGIN_STATUS_KEY)
    }

    /**
     * 保存登录状态
     */
    public fun setLoginStatus(status: Boolean) {
        val context = PorteInfo.applicationContext ?: return
        try {
            PreferenceUtils.saveBoolean(context, spName, LOGIN_STATUS_KEY, status)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun clearLoggedAccount() {
        getLoggedAccount()?.run {
            // Game-token accounts are stored under aid and all others under mid, so the key is
            // chosen to match how the row was written.
            val accountId = if (this.tokenType == TokenType.TOKEN_TYPE_GAME_TOKEN.type) this.aid else this.mid
            clearAccount(accountId, this.loginType)
        }
    }

    /**
     * True only when the id and loginType pair is not stored yet and the row count has already
     * reached the limit. With a limit of 10 and 10 rows, a new id returns true and the caller
     * deletes one row, so the insert leaves 10. A stored id returns false because replace
     * overwrites that row.
     */
    private fun isNumberLimit(accountId: String, loginType: Int): Boolean {
        val accountExist = AccountDao.accountExist(accountId, loginType)
        if (accountExist) return false
        return AccountDao.currentNumbers() >= accountNumberLimit
    }

    /**
     * 触发登录时将当前账号存一份在内存中
     */
    internal fun setCurrentAccount(account: Account?, isLogin: Boolean) {
        // The login flag is written along with the account. Passing null with isLogin true leaves
        // the flag set with no account in memory, so getLoggedAccount falls back to the latest
        // stored row.
        this.currentAccount = account
        setLoginStatus(isLogin)
        PorteH5logUtils.report(
            "account",
            "set_current_account",
            hashMapOf("aid_param" to account?.aid, "mid_param" to account?.mid)
        )
    }

    /**
     * 获取内存中的当前账号
     */
    public fun getCurrentAccount(): Account? = currentAccount?.copy()

    /**
     * 清除内存中的账号信息与登录状态
     */
    public fun clearCurrentAccount() {
        setLoginStatus(false)
        currentAccount = null
    }

    /**
     * 根据存在的aid刷新token
     */
    public fun updateToken(aid: String, token: String) {
        // Keeps the stored token type and writes the account back through the path for that type.
        // An unknown aid is ignored. The saveAccount path also refreshes the login time and makes
        // the account current.
        val account = getAccount(aid)
        if (account != null) {
            val type = account.tokenType
            account.update(tokenEntity = TokenEntity(token, type))
            if (type == TokenType.TOKEN_TYPE_GAME_TOKEN.type) {
                transferMDKAccount(account)
            } else {
                saveAccount(account)
            }
        }
    }

    /**
     * 根据aid删除账号
     */
    public fun deleteByAid(aid: String, isServer: Boolean) {
        PorteH5logUtils.report("account", "delete_account", hashMapOf("msg" to aid))
        val account = getAccount(aid)
        // A null account or any other token type does nothing beyond the report. clearAccount also
        // clears the in-memory account and the login flag, even when the deleted account was not
        // the current one.
        when (account?.tokenType) {
            TokenType.TOKEN_TYPE_GAME_TOKEN.type -> clearAccount(account.aid, account.loginType)
            TokenType.TOKEN_TYPE_STOKEN.type -> {
                clearAccount(account.mid, account.loginType)
                if (isServer) {
                    // Only stoken accounts are logged out on the server, and only when isServer is
                    // true.
                    LoginManager.logoutServer(
                        account.mid,
                        account.token,
                        account.loginType,
                        false,
                        null
                    )
                }
            }
        }
    }

    /**
     * 外部使用，获取数据库中存储的所有账号
     */
    public fun accounts(includeTapTap: Boolean): List<Account> {
        val list = ArrayList<Account>()
        val allAccounts = AccountDao.getAll()
        allAccounts.forEach {
            // Empty rows are skipped. Rows that fail to parse are logged and dropped, so the list
            // can be shorter than the number of stored rows.
            if (it.isNotEmpty()) {
                try {
                    val bean = Gson().fromJson(it, Account::class.java)
                    if (includeTapTap || !bean.isTapAccount) {
                        list.add(bean)
                    }
                } catch (e: Exception) {
                    PorteLogUtils.reportWarning(e.stackTraceToString())
                }
            }
        }
        // Returns a reversed view of the order in which AccountDao.getAll yields rows.
        return list.asReversed()
    }

    /**
     * 返回数据库中最新存储的账号
     */
    public fun firstAccount(includeTapTap: Boolean): Account? {
        // A null or empty JSON string makes Gson return null, so "nothing stored" and "parse
        // failed" both give null.
        val accountJson = AccountDao.getLatest(includeTapTap)
        try {
            return Gson().fromJson(accountJson, Account::class.java)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
        return null
    }

    /**
     * The login flag is saved before parsing and stays saved even if parsing fails. If one element
     * throws, the loop stops there, and the elements before it are already stored. Missing keys
     * read as empty strings, so an element without an aid is rejected by transferMDKAccount.
     */
    public fun updateAccounts(jsonArrayStr: String?, loginStatus: Boolean) {
        if (jsonArrayStr.isNullOrEmpty()) {
            return
        }
        // 更新sp文件中的登录状态
        setLoginStatus(loginStatus)
        try {
            val jsonArray = JSONArray(jsonArrayStr)
            repeat(jsonArray.length()) { index ->
                val jsonObject = jsonArray.getJSONObject(index)
                val aid = jsonObject.optString("aid")
                val name = jsonObject.optString("name")
                val mobile = jsonObject.optString("mobile")
                val email = jsonObject.optString("email")
                val nickName = jsonObject.optString("nick_name")
                val token = jsonObject.optString("token")
                val loginStamp = jsonObject.optLong("login_stamp")
                val loginType = jsonObject.optInt("login_type")
                val loginAccount = jsonObject.optString("login_account")
                val isEmailVerify = jsonObject.optString("is_email_verify")
                val realName = jsonObject.optString("real_name")
                val identityCard = jsonObject.optString("identity_card")
                val mdkAccount = Account(
                    aid = aid,
                    mobile = mobile,
                    accountName = name,
                    nickName = nickName,
                    loginTime = loginStamp,
                    identity = identityCard,
                    realName = realName,
                    isEmailVerify = isEmailVerify == "1",
                    tokenStr = token,
                    tokenType = TokenType.TOKEN_TYPE_GAME_TOKEN.type,
                    email = email,
                )
                // The login type and login account are applied through setType after construction,
                // not through the constructor.
                mdkAccount.setType(loginType, loginAccount)
                transferMDKAccount(mdkAccount)
            }
        } catch (e: Exception) {
            PorteH5logUtils.alarm(
                "account",
                "update_account",
                -1,
                e.message.toString()
            )
        }
    }

    internal fun setEnv(env: PorteEnv) {
        // The enum name is appended, so PRE gives "porte_sdk_account_PRE" and each environment
        // keeps a separate login flag.
        spName = "porte_sdk_account_$env"
    }

    internal fun getLoggedAccount(): Account? {
        // Checks the persisted flag first, then the in-memory account, then the latest stored row.
        val loginStatus = getLoginStatus()
        if (!loginStatus) {
            return null
        }
        val currentLoggedAccount = getCurrentAccount()
        if (currentLoggedAccount != null) {
            return currentLoggedAccount
        }
        try {
            val accountJson = AccountDao.getLatest()
            if (accountJson.isNullOrEmpty()) {
                return null
            }
            return Gson().fromJson(accountJson, Account::class.java)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
        return null
    }

    internal fun getAccount(aid: String): Account? {
        try {
            val accountJson = AccountDao.queryByAid(aid)
            if (accountJson.isNullOrEmpty()) {
                return null
            }
            return Gson().fromJson(accountJson, Account::class.java)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
        return null
    }

    /**
     * Stores game-token accounts keyed by aid. Guest logins are never stored.
     */
    private fun transferMDKAccount(tmpAccount: Account?) {
        val aid = tmpAccount?.aid
        if (PorteInfo.applicationContext == null
            || tmpAccount == null
            || aid.isNullOrEmpty()
        ) {
            PorteH5logUtils.alarm(
                "account",
                "transfer_account",
                -1,
                "param error: $tmpAccount"
            )
            return
        }
        if (tmpAccount.loginType == LoginType.GUEST_LOGIN.type) {
            return
        }
        // The limit is checked before the mid-keyed copy is removed. Because of this order, a row
        // may be evicted even though the delete below also frees one.
        if (!tmpAccount.isTapAccount && isNumberLimit(aid, tmpAccount.loginType)) {
            AccountDao.deleteOldestOne()
        }
        try {
            val oldAccount = getAccount(aid)
            if (oldAccount != null) {
                val midFromAid = oldAccount.mid
                if (!midFromAid.isNullOrEmpty()) {
                    // Removes any copy of the same account stored under its mid, so it is not
                    // listed twice.
                    AccountDao.delete(midFromAid, oldAccount.loginType)
                }
            }
            val loginType = tmpAccount.loginType
            val loginTime = tmpAccount.loginTime.toString()
            val currentAccountJson = Gson().toJson(tmpAccount)
            // The aid serves both as the row key and as the aid column.
            AccountDao.replace(aid, aid, loginType, loginTime, currentAccountJson)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
    }

    /**
     * 保存账号信息
     */
    internal fun saveAccount(account: Account?) {
        // These rows are keyed by mid, so an account without a mid is rejected and only an alarm
        // is raised.
        val accountId = account?.mid
        if (PorteInfo.applicationContext == null
            || account == null
            || accountId.isNullOrEmpty()
        ) {
            PorteH5logUtils.alarm(
                "account",
                "save_account",
                -1,
                "param error: $account"
            )
            return
        }
        // 刷新上次登录时间
        account.loginTime = System.currentTimeMillis()
        // 放在内存中
        setCurrentAccount(account, true)
        // tap账号不计入数量限制
        if (!account.isTapAccount && isNumberLimit(accountId, account.loginType)) {
            AccountDao.deleteOldestOne()
        }
        try {
            // A missing aid is stored as an empty string.
            val aid = account.aid ?: ""
            val loginType = account.loginType
            val loginTime = account.loginTime.toString()
            val param = Gson().toJson(account)
            AccountDao.replace(accountId, aid, loginType, loginTime, param)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
    }

    /**
     * 清除 accountId 对应的所有登录信息
     */
    internal fun clearAccount(accountId: String?, loginType: Int) {
        // Web tokens are cleared even for a null id, by passing an empty string. After that, the
        // in-memory account and the login flag are always cleared.
        PorteTokenManager.clearWebTokens(accountId ?: "")
        if (!accountId.isNullOrEmpty()) {
            AccountDao.delete(accountId, loginType)
        }
        clearCurrentAccount()
    }

    /**
     * 清除存在SharedPreferences方式中的信息
     */
    internal fun clearSharedPreferences(context: Context) {
        // Clears only the file for the current environment's spName.
        PreferenceUtils.clear(context, spName)
    }
}
