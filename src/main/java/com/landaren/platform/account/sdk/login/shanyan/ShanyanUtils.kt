/*
 * Wraps the one-key login SDK behind a three-step flow: SDK init, pre-fetching the local phone
 * number, and fetching a login token. init waits for the delivered box config, checks whether the
 * current operator is disabled, sets the pre-login timeout, then either reuses an earlier
 * successful init or runs initAndGetPhone on a worker thread that posts getPhoneInfo back to the
 * main thread. The ordered OneKeyStage value in mOneKeyStage is shared by every step and gates the
 * next one through >= and < comparisons. oneKeyLoginInfo holds the pre-fetched number info; it is
 * cleared on most failures, and getOneKeyLoginType reads it.
 */
package com.landaren.platform.account.sdk.login.shanyan

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.landaren.platform.account.sdk.PorteEnv
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo
import com.landaren.platform.account.sdk.callback.IOneKeyLoginAuthCallback
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.config.PorteBoxConfigManager
import com.landaren.platform.account.sdk.constant.OneKeyLoginErrCode
import com.landaren.platform.account.sdk.constant.OneKeyLoginType
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal object ShanyanUtils {

    /**
     * Init success and get-phone success share the same value, so each is only checked inside its
     * own SDK callback.
     */
    private const val SHANYAN_INIT_CODE_SUCCEED: Int = 1022// 闪验SDK初始化成功返回码
    private const val SHANYAN_AUTH_CODE_SUCCEED: Int = 1000// 闪验SDK一键登录成功返回码
    private const val SHANYAN_GETPGONE_CODE_SUCCEED: Int = 1022// 获取本机号码信息成功

    /**
     * Assigned a value only on get-phone success; set to null on operator downgrade, zero SIM
     * count, get-phone failure and token failure.
     */
    var oneKeyLoginInfo: OneKeyLoginInfo? = null
    /**
     * Default for init's timeout; the value is logged and passed unchanged to
     * setTimeOutForPreLogin.
     */
    const val LOCAL_PHONE_DEFAULT_TIMEOUT: Int = 4
    /**
     * These negative codes go only to PorteH5logUtils.alarm, while callbacks receive the -2006x
     * codes.
     */
    private const val ERR_CODE_INIT = -1
    private const val ERR_CODE_GET_PHONE = -2
    private const val ERR_CODE_GET_TOKEN = -3

    /**
     * Tag passed as the first argument of every report and alarm call here.
     */
    private const val module = "shanyan"

    /**
     * 获取本机SIM卡数量
     */
    val simCount: Int
        get() = if (PorteInfo.applicationContext == null) {
            -1
        } else {
            // Returns -1 without calling the SDK when no application context is set.
            OneKeyLoginManager.getInstance().currentSimCounts(PorteInfo.applicationContext)
        }

    /**
     * 初始化闪验sdk
     *
     * @param callback 初始化回调
     */
    internal fun init(callback: IOneKeyLoginGetPhoneCallback?, timeout: Int = LOCAL_PHONE_DEFAULT_TIMEOUT) {
        // Logged before any validation, so calls that fail the checks below are still recorded.
        PorteH5logUtils.report(module, "init", hashMapOf("timeout" to timeout, "third_version" to "2.4.4.7"))
        val appId = PorteInfo.shanyanId
        // Both an application context and a non-empty app id are required; otherwise the callback
        // fails with -20062 and nothing waits for config.
        if (PorteInfo.applicationContext == null || appId.isEmpty()) {
            //回调初始化失败
            callback?.onFailed(-20062, "param error")
            PorteH5logUtils.alarm(module, "init", ERR_CODE_INIT, "appid: $appId")
            return
        }

        // 等后台下发的参数，再开始操作
        PorteBoxConfigManager.waitBoxConfig({
            // Runs inside the waitBoxConfig block so isDowngradeOperator reads the delivered
            // disabledOperators list.
            val operatorType = OneKeyLoginManager.getInstance().getOperatorType(PorteInfo.applicationContext)
            // If the config lists this operator (for example "CTCC" in disabledOperators while the
            // SIM reports "CTCC"), init stops with -20065 and the SDK is never initialised.
            if (operatorType.isDowngradeOperator()) {
                oneKeyLoginInfo = null
                PorteH5logUtils.report(module, "init", hashMapOf(
                    "stage" to "downgrade",
                    "operator" to operatorType
                ))
                //回调初始化失败
                callback?.onFailed(-20065, "")
                return@waitBoxConfig
            }
            PorteH5logUtils.report(module, "init", hashMapOf(
                "stage" to "call",
                "timeout" to timeout
            ))
            // Set before branching so a reused init also gets the new pre-login timeout.
            setTimeOutForPreLogin(timeout) //设置预取号的超时时间
            // Because enum comparison uses declaration order, every stage after INIT_SUCCEED also
            // passes; after GET_TOKEN_FAILED, for example, a new init call skips SDK init and
            // fetches the phone again.
            if (mOneKeyStage >= OneKeyStage.INIT_SUCCEED) {
                // 初始化过了复用初始化结果
                getPhoneInfo(callback)
            } else {
                initAndGetPhone(appId, callback)
            }
        }, 2000L)
    }


    /** 初始化并预取号 */
    private fun initAndGetPhone(appId: String, callback: IOneKeyLoginGetPhoneCallback?) {
        // Runs on its own thread because the wait below blocks.
        Thread{
            // Written from the SDK callback only on failure; after a success or a timeout they
            // keep 0 and "".
            var retCode = 0
            var retMsg = ""
            try {
                // A new lock and condition are created for each call, so each init waits only on
                // its own callback.
                val lock = ReentrantLock()
                val condition = lock.newCondition()
                // The callback records the stage before signalling, so the waiting thread sees the
                // outcome once it wakes.
                OneKeyLoginManager.getInstance().init(PorteInfo.applicationContext, appId) { code, result ->
                    if (code == SHANYAN_INIT_CODE_SUCCEED) {
                        mOneKeyStage = OneKeyStage.INIT_SUCCEED
                    } else {
                        mOneKeyStage = OneKeyStage.INIT_FAILED
                        retCode = code
                        retMsg = result
                    }
                    lock.withLock {
                        condition.signal()
                    }
                }
                lock.withLock {
                    // Waits at most three seconds; after a timeout the thread continues anyway and
                    // the stage alone decides the result below.
                    condition.await(3, TimeUnit.SECONDS)
                }
            } catch (e: Exception) {
                // Exceptions are only logged, and the main-thread post still runs.
                PorteLogUtils.reportWarning(e.stackTraceToString())
            }
            // Moves the outcome to the main thread, so getPhoneInfo and the callback run there.
            Handler(Looper.getMainLooper()).post{
                // If the wait timed out with no callback, the stage is still UN_INIT and the
                // caller gets -20062 with "code: 0, msg: ".
                if (mOneKeyStage >= OneKeyStage.INIT_SUCCEED) {
                    getPhoneInfo(callback)
                } else {
                    //回调初始化失败
                    callback?.onFailed(-20062, "code: $retCode, msg: $retMsg")
                    PorteH5logUtils.alarm(module, "init", ERR_CODE_INIT, "init failed", hashMapOf(
                        "code" to retCode,
                        "msg" to retMsg,
                    ))
                }
            }
        }.start()
    }

    /**
     * Declaration order is significant: every stage check here compares positions in this list.
     */
    private enum class OneKeyStage {
        UN_INIT,
        INIT_FAILED,
        INIT_SUCCEED,
        GET_PHONE_FAILED,
        GET_PHONE_SUCCEED,
        GET_TOKEN_FAILED,  //取token失败
        GET_TOKEN_SUCCEED  //取token成功
    }

    /**
     * Starts at UN_INIT; no code shown here ever sets it back to that value.
     */
    private var mOneKeyStage = OneKeyStage.UN_INIT

    /** 获取取号信息 */
    private fun getPhoneInfo(callback: IOneKeyLoginGetPhoneCallback?) {
        // Stays empty if the SIM or operator lookup throws, and is then reported as an empty
        // operator.
        var mobileOperator: String = ""// 运营商
        try {
            val count = OneKeyLoginManager.getInstance().currentSimCounts(PorteInfo.applicationContext)
            // A count of zero, or a negative one, fails early with -20063 without calling the
            // SDK's phone lookup.
            if (count <= 0) {
                mOneKeyStage = OneKeyStage.GET_PHONE_FAILED
                oneKeyLoginInfo = null
                //回调取号信息
                callback?.onFailed(-20063, "get phone info failed, sim count is 0")
                PorteH5logUtils.report(module, "get_phone", hashMapOf(
                    "stage" to "check",
                    "msg" to "get phone info failed, sim count is 0"
                ))
                PorteReportUtils.reportPreGetPhoneFailed("get phone info failed, sim count is 0")
                return
            }
            mobileOperator = OneKeyLoginManager.getInstance().getOperatorType(PorteInfo.applicationContext)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.message)
        }
        try {
            //启动取号前，清除sdk中的缓存
            OneKeyLoginManager.getInstance().clearScripCache(PorteInfo.applicationContext)
            PorteLogUtils.i("shanyan clearScripCache")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        PorteH5logUtils.report(module, "get_phone", hashMapOf(
            "stage" to "call",
            "operator" to mobileOperator
        ))
        // The SDK answers with a result code plus a JSON string that is parsed only on success.
        OneKeyLoginManager.getInstance().getPhoneInfo { code, result ->
            if (code == SHANYAN_GETPGONE_CODE_SUCCEED) {
                try {
                    val json = JSONObject(result)
                    // optString returns "" for a missing key, so absent fields do not throw; only
                    // unparsable JSON reaches the catch.
                    val number = json.optString("number")
                    val protocolName = json.optString("protocolName")
                    val protocolUrl = json.optString("protocolUrl")
                    val telecom = json.optString("telecom")
                    // The operator comes from getOperatorType, which returns "" when the stage is
                    // below INIT_SUCCEED.
                    val info = OneKeyLoginInfo(
                        number,
                        telecom,
                        protocolName,
                        protocolUrl,
                        getOperatorType()
                    )
                    oneKeyLoginInfo = info
                    // The stage is advanced only after the info is stored, so loginAuth sees both
                    // together.
                    mOneKeyStage = OneKeyStage.GET_PHONE_SUCCEED
                    //回调取号信息
                    callback?.onSuccess(info)
                } catch (e: Exception) {
                    PorteLogUtils.reportWarning(e.message)
                    PorteH5logUtils.alarm(module, "get_phone", ERR_CODE_GET_PHONE, "phone info invalied")
                    PorteReportUtils.reportPreGetPhoneFailed("phone info invalied")
                    //回调取号信息
                    callback?.onFailed(-20063, "phone info invalied")
                }
            } else {
                // Clearing the info makes getOneKeyLoginType return null until a later fetch
                // succeeds.
                mOneKeyStage = OneKeyStage.GET_PHONE_FAILED
                oneKeyLoginInfo = null
                //回调取号信息
                val msg = "get phone info failed: $code $result"
                callback?.onFailed(-20063, msg)
                PorteReportUtils.reportPreGetPhoneFailed(msg)
                PorteH5logUtils.alarm(module, "get_phone", ERR_CODE_GET_PHONE, "get phone response failed", hashMapOf(
                    "code" to code,
                    "msg" to result,
                ))
            }
            // Runs after both branches, purely for logging the SDK's cached state with the result.
            val scripCache = OneKeyLoginManager.getInstance().getScripCache(PorteInfo.applicationContext)
            PorteLogUtils.i("get phone info result: $code $result, scripCache: $scripCache")
            PorteH5logUtils.report(module, "get_phone", hashMapOf(
                "stage" to "result",
                "code" to code,
                "msg" to result,
                "scrip_cache" to scripCache,
            ))
        }
    }

    /**
     * 一键登录
     *
     * @param callback 拉起授权页回调
     * 调用该接口一键登录前必须预取号成功；
     * token结果得通过IOneKeyLoginAuthCallback接口回调返回给开发者
     */
    internal fun loginAuth(callback: IOneKeyLoginAuthCallback?) {
        PorteH5logUtils.report(module, "get_token")
        // Any stage below GET_PHONE_SUCCEED, including INIT_SUCCEED and GET_PHONE_FAILED, fails at
        // once with -20064; GET_TOKEN_FAILED and GET_TOKEN_SUCCEED pass, so a retry is allowed.
        if (mOneKeyStage < OneKeyStage.GET_PHONE_SUCCEED) {
            //sdk预取号失败后用户去完成一键登录，上报埋点，同预取号失败
            callback?.onFailed(-20064, "shanyan not get phone!")
            PorteReportUtils.reportOneKeyLoginError(OneKeyLoginErrCode.SHANYAN.code, "shanyan not get phone!")
            return
        }
        val operatorType = OneKeyLoginManager.getInstance().getOperatorType(PorteInfo.applicationContext)
        PorteH5logUtils.report(module, "get_token", hashMapOf("operator" to operatorType))
        // The cache is read only in the DEV environment.
        if (PorteInfo.env == PorteEnv.DEV) {
            val scripCache = OneKeyLoginManager.getInstance().getScripCache(PorteInfo.applicationContext)
            PorteLogUtils.i("shanyan getScripCache before loginAuth: $scripCache")
        }
        OneKeyLoginManager.getInstance().loginAuth { code, data ->
            // A 100ms delay has been made here. For simplicity, all processing is done here in the delayed piece.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    // The stage becomes GET_TOKEN_SUCCEED before the token is checked, so an empty
                    // or unparsable token still leaves it there and keeps oneKeyLoginInfo.
                    if (code == SHANYAN_AUTH_CODE_SUCCEED) {
                        mOneKeyStage =
                            OneKeyStage.GET_TOKEN_SUCCEED
                        try {
                            //token在此
                            val json = JSONObject(data)
                            val token = json.optString("token")
                            // Catches both a missing "token" key (optString gives "") and an
                            // explicitly empty value.
                            if (TextUtils.isEmpty(token)) {
                                //回调登录信息
                                callback?.onFailed(-20064, "token empty")
                                PorteReportUtils.reportOneKeyLoginError(OneKeyLoginErrCode.SHANYAN.code, "token empty!")
                                PorteH5logUtils.alarm(module, "get_token", ERR_CODE_GET_TOKEN, "token empty!")
                            } else {
                                //回调登录信息
                                callback?.onSuccess(token)
                            }
                        } catch (e: Exception) {
                            //回调登录信息
                            callback?.onFailed(-20064, e.message.toString())
                            PorteH5logUtils.alarm(module, "get_token", ERR_CODE_GET_TOKEN, e.message.toString())
                            PorteReportUtils.reportOneKeyLoginError(OneKeyLoginErrCode.SHANYAN.code, e.message ?: "token invalid!")
                        }
                    } else { //一键登录获取token失败
                        // Token failure clears the info but keeps the stage past
                        // GET_PHONE_SUCCEED, so loginAuth may be called again.
                        mOneKeyStage =
                            OneKeyStage.GET_TOKEN_FAILED
                        oneKeyLoginInfo = null
                        //回调登录信息
                        callback?.onFailed(-20064, "response: $code $data")
                        PorteH5logUtils.alarm(module, "get_token", ERR_CODE_GET_TOKEN, "get token response failed", hashMapOf(
                            "code" to code,
                            "msg" to data,
                        ))
                        PorteReportUtils.reportOneKeyLoginError(OneKeyLoginErrCode.SHANYAN.code, "response: $code $data")
                    }
                    if (PorteInfo.env == PorteEnv.DEV) {
                        val scripCache = OneKeyLoginManager.getInstance().getScripCache(PorteInfo.applicationContext)
                        PorteLogUtils.i("shanyan getScripCache after loginAuth: $scripCache")
                    }
                },
                100
            )
        }
    }

    /**
     * 判断当前网络环境是否支持一键登录。
     *
     * @return true 当前网络满足一键登录要求，false当前不满足。
     */
    private val preIntStatus: Boolean get() {
        // Asks the SDK for its status only once init has succeeded; otherwise it returns false
        // after a warning.
        if (mOneKeyStage < OneKeyStage.INIT_SUCCEED) {
            PorteLogUtils.reportWarning("shanyan not init succeed!")
            return false
        }
        return OneKeyLoginManager.getInstance().getPreIntStatus()
    }

    /**
     * 本机号码获取的超时时间
     *
     * @param time
     */
    private fun setTimeOutForPreLogin(time: Int) {
        // SDK exceptions are printed and swallowed, so init continues with whatever timeout the
        // SDK already had.
        try {
            OneKeyLoginManager.getInstance().setTimeOutForPreLogin(time)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取当前的运营商，未初始化成功时返回空字符串
     */
    private fun getOperatorType(): String {
        // Requires both a successful init and a context; otherwise it returns "" after a warning.
        if (mOneKeyStage >= OneKeyStage.INIT_SUCCEED && PorteInfo.applicationContext != null) {
            return OneKeyLoginManager.getInstance().getOperatorType(PorteInfo.applicationContext)
        }
        PorteLogUtils.reportWarning("shanyan not init succeed!")
        return ""
    }

    /**
     * Obtain one-click login classification for data reporting
     */
    fun getOneKeyLoginType(): Int? {
        // Returns null when no info is stored or when the operator string is anything other than
        // the three listed values, for example "".
        return when(oneKeyLoginInfo?.operatorType) {
            "CMCC" -> OneKeyLoginType.CMCC.type
            "CTCC" -> OneKeyLoginType.CTCC.type
            "CUCC" -> OneKeyLoginType.CUCC.type
            else -> null
        }
    }

    /**
     * 当前运营商是否降级
     */
    private fun String?.isDowngradeOperator(): Boolean {
        val operator = this
        // A null or empty operator is never treated as disabled.
        if (operator.isNullOrEmpty()) {
            return false
        }
        val boxConfig = PorteBoxConfigManager.obtain()
        // Missing config or a missing disabledOperators list also counts as not disabled.
        return boxConfig?.disabledOperators
            ?.contains(operator)
            ?: false
    }
}
