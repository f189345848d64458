/*
 * Holds process-wide SDK state: app identifiers, device details, the chosen environment and the
 * endpoint URLs tied to it. setup must run first. It copies the PorteConfig values, picks one URL
 * set per env, lets a system property override the login and CDN bases, reads device details, then
 * hands env to the request, config, account, token, database, box-config and H5-log helpers. Until
 * then, every field keeps its default: an empty string, 0, "2", PorteEnv.PRODUCT or null. The
 * remaining accessors read or clear login type, one-key login info and switch config, partly by
 * delegating to other singletons.
 */
package com.landaren.platform.account.sdk

import android.content.Context
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo
import com.landaren.platform.account.sdk.config.LoginConfigUtils
import com.landaren.platform.account.sdk.config.PorteBoxConfigManager
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.db.AccountDbHelper
import com.landaren.platform.account.sdk.entity.SwitchConfig
import com.landaren.platform.account.sdk.login.shanyan.ShanyanUtils
import com.landaren.platform.account.sdk.network.RequestUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import java.util.UUID

/**
 * A util class for collecting and providing basic information.
 */
object PorteInfo {

    /**
     * 设备ID
     */
    var deviceID = ""
        /**
         * Set only by getDeviceInfo inside setup, so it stays empty until setup has run.
         */
        private set
    /**
     * 设备昵称
     */
    var deviceName = ""
        private set
    /**
     * 设备型号
     */
    var deviceModel = ""
        private set
    /**
     * 设备系统
     */
    var deviceOs = ""
        private set
    /**
     * 运营商类型
     */
    var isp = ""
        private set
    /**
     * 设备分辨率 X
     */
    var sciX = 0
        private set
    /**
     * 设备分辨率 Y
     */
    var sciY = 0
        private set
    /**
     * 游戏 biz
     */
    var gameBiz = ""
        private set
    /**
     * 客户端类型
     */
    var clientType = "2"
        /**
         * setup sets this back to "2" whenever config.clientType is null or empty, so it is never
         * left empty.
         */
        private set
    /**
     * 各平台 App 版本
     */
    var appVersion = ""
        private set
    /**
     * 分配的 app id
     */
    var appId = ""
        private set
    /**
     * 当前 sdk 环境。区分正式和测试环境
     */
    var env = PorteEnv.PRODUCT
        private set
    /**
     * 设备id
     */
    var sourceDeviceID = ""
        /**
         * After setup this keeps config.deviceId only when gameBiz is "bbs_cn"; on every other
         * path getDeviceInfo copies it into deviceID and then clears it to "".
         */
        private set
    /**
     * 闪验ID
     */
    var shanyanId = ""
        private set
    /**
     * taptapId
     */
    var taptapId = ""
        private set
    /**
     * 一键登录类型
     */
    var onekeyLoginType: Int? = null
    /**
     * 登录类型
     *
     * @see LoginType
     */
    private var loginType = LoginType.UN_KNOWN.type
    /**
     * account domain
     */
    internal var loginBaseUrl = ""
        /**
         * Both this and cdnBaseUrl come from the env branch in setup, but the
         * "porte.login_base_url" property overwrites both of them with the same value.
         */
        private set
    internal var cdnBaseUrl = ""
        private set
    /**
     * Android包名
     */
    var packageName = ""
        private set
    /**
     * 生命周期id  用于标记 Application 生命周期，UUID
     */
    var lifecycleId = ""
    /**
     * DEV, SANDBOX, PRE and UE all get one shared upload URL here; only PRODUCT gets a different
     * one.
     */
    internal var dataUploadUrl = ""
        private set
    internal var webPlatBaseUrl = ""
        private set
    /**
     * 获取找回密码页域名
     */
    @Deprecated("不用了")
    private var forgetPwdHost = ""
    /**
     * 获取取回账户页域名
     */
    internal var accountAppealUrl = ""
        private set
    /**
     * 获取常见问题页域名
     */
    internal var commonProblemUrl = ""
        private set

    /**
     * debug开关 默认为false
     */
    var debugEnable = false

    /**
     * Holds context.applicationContext rather than the context passed in, so the object can keep
     * it for the life of the process; it is null before setup.
     */
    var applicationContext : Context? = null
        private set

    /**
     * config the sdk
     */
    fun setup(context: Context, config: PorteConfig) {
        // Must be assigned before appVersion, because defaultAppVersion reads applicationContext
        // and would return "" while it is still null.
        applicationContext = context.applicationContext
        appId = config.appId
        env = config.env
        gameBiz = config.gameBiz
        // An empty config.appVersion falls back to the installed package's versionName; a config
        // value of "3.1" is used unchanged.
        appVersion = if (config.appVersion.isNotEmpty()) config.appVersion else defaultAppVersion()
        shanyanId = config.shanyanId ?: ""
        taptapId = config.taptapId ?: ""
        sourceDeviceID = (config.deviceId ?: "")
        clientType = if(config.clientType.isNullOrEmpty()) "2" else config.clientType
        // A fresh UUID is made on each call, so calling setup twice changes lifecycleId.
        lifecycleId = UUID.randomUUID().toString()
        packageName = context.applicationContext.packageName

        PorteLogUtils.init("PorteSDK")
        // Each branch sets the same seven URL fields, so switching env replaces the whole set
        // rather than mixing URLs from two environments.
        when (env) {
            PorteEnv.DEV -> {
                loginBaseUrl = "https://devapi.account-sdk.example"
                cdnBaseUrl = "https://devapi-static.account-sdk.example/static/"
                dataUploadUrl = "https://devlog-upload.account-sdk.example/client/event/"
                webPlatBaseUrl =
                        "https://user-test.account-sdk.example/login-platform-test/mobile.html"
                forgetPwdHost = "https://webstatic-test.account-sdk.example/portal/common/accountSystemFE/index.html"
                accountAppealUrl = "https://webstatic-test.account-sdk.example/portal/common/accountSystemFE/sdk-appeal.html"
                commonProblemUrl = "https://webstatic-test.account-sdk.example/portal/common/accountSystemFE/index.html#/questions?type=game&game=sdk"
            }
            PorteEnv.SANDBOX -> {
                loginBaseUrl = "https://sandbox-sdk.account-sdk.example"
                cdnBaseUrl = "https://sandbox-sdk-static.account-sdk.example"
                dataUploadUrl = "https://devlog-upload.account-sdk.example/client/event/"
                webPlatBaseUrl =
                        "https://user-pre.account-sdk.example/login-platform-sandbox/mobile.html"
                forgetPwdHost = "https://webstatic-test.account-sdk.example/portal/common/accountSystemSandboxFE/index.html"
                accountAppealUrl = "https://webstatic-test.account-sdk.example/portal/common/accountSystemSandboxFE/sdk-appeal.html"
                commonProblemUrl = "https://webstatic-test.account-sdk.example/portal/common/accountSystemSandboxFE/index.html#/questions?type=game&game=sdk"
            }
            PorteEnv.PRE -> {
                loginBaseUrl = "https://preapi.account-sdk.example"
                cdnBaseUrl = "https://preapi-static.account-sdk.example"
                dataUploadUrl = "https://devlog-upload.account-sdk.example/client/event/"
                webPlatBaseUrl =
                        "https://user-pre.account-sdk.example/login-platform-pre/mobile.html"
                forgetPwdHost = "https://webstatic-test.account-sdk.example/portal/common/accountSystemPreFE/index.html"
                accountAppealUrl = "https://webstatic-test.account-sdk.example/portal/common/accountSystemPreFE/sdk-appeal.html"
                commonProblemUrl = "https://webstatic-test.account-sdk.example/portal/common/accountSystemPreFE/index.html#/questions?type=game&game=sdk"
            }
            PorteEnv.UE -> {
                loginBaseUrl = "https://ue-account.account-sdk.example"
                cdnBaseUrl = "https://ue-account.account-sdk.example"
                dataUploadUrl = "https://devlog-upload.account-sdk.example/client/event/"
                webPlatBaseUrl =
                        "https://user.account-sdk.example/login-platform-ue/mobile.html"
                forgetPwdHost = "https://webstatic.account-sdk.example/portal/common/accountSystemUeFE/"
                accountAppealUrl = "https://webstatic.account-sdk.example/portal/common/accountSystemUeFE/sdk-appeal.html"
                commonProblemUrl = "https://webstatic.account-sdk.example/portal/common/accountSystemUeFE/#/questions?type=game&game=sdk"
            }
            PorteEnv.PRODUCT -> {
                loginBaseUrl = "https://passport-api.account-sdk.example"
                cdnBaseUrl = "https://passport-api-static.account-sdk.example"
                dataUploadUrl = "https://log-upload.account-sdk.example/loginsdk/"
                webPlatBaseUrl = "https://user.account-sdk.example/login-platform/mobile.html"
                forgetPwdHost = "https://user.account-sdk.example/"
                accountAppealUrl = "https://user.account-sdk.example/sdk-appeal.html"
                commonProblemUrl = "https://user.account-sdk.example/#/questions?type=game&game=sdk"
            }
        }
        // A run against a stand-in passport server names it through the setting
        // "porte.login_base_url".
        System.getProperty("porte.login_base_url")?.let {
            // This runs after the env branch so the property wins over any env; the upload, web
            // and help-page URLs keep their env values.
            loginBaseUrl = it
            cdnBaseUrl = it
        }
        // Runs after gameBiz and sourceDeviceID are assigned, since getDeviceInfo branches on
        // gameBiz and consumes sourceDeviceID.
        getDeviceInfo(context.applicationContext)

        //重要，设置请求环境
        RequestUtils.setEnv(env)
        // Every helper receives the same env value that selected the URLs above.
        LoginConfigUtils.setEnv(env)
        PorteAccountManager.setEnv(env)
        PorteTokenManager.setEnv(env)
        AccountDbHelper.setEnv(env)
        PorteBoxConfigManager.fetch(env)
        PorteH5logUtils.init(env) // h5 log初始化

        // Reported after PorteH5logUtils.init so the logger already knows the env; the message is
        // the config's toString.
        PorteH5logUtils.report("porte", "setup", hashMapOf("msg" to config.toString()))
    }

    /**
     * get saved LoginType
     *
     * @return [LoginType]
     */
    fun obtainLoginType(): Int {
        // Returns LoginType.UN_KNOWN.type until setLoginType is called; setup does not reset it.
        return loginType
    }

    internal fun setLoginType(type: Int) {
        loginType = type
    }

    /**
     * get saved oneKey login auth request result
     *
     * @return module onekey login info [OneKeyLoginInfo]
     */
    fun obtainOneKeyLoginInfo(): OneKeyLoginInfo? {
        // Delegates to the field in ShanyanUtils, which resetOneKeyLoginInfo sets back to null.
        return ShanyanUtils.oneKeyLoginInfo
    }

    /**
     * reset oneKey login auth request result
     */
    fun resetOneKeyLoginInfo() {
        ShanyanUtils.oneKeyLoginInfo = null
    }

    /**
     * get saved LoginConfig
     *
     * @see SwitchConfig
     *
     * @return module switch config [SwitchConfig]
     */
    fun obtainLoginConfig(): SwitchConfig? {
        return LoginConfigUtils.obtain()
    }

    /**
     * 检查当前游戏是米游社模式
     */
    fun isMYS() = gameBiz == "bbs_cn"

    private fun getDeviceInfo(context: Context) {
        // Same test as isMYS; on this path any device id passed in config is ignored and
        // sourceDeviceID is left as it was.
        if (gameBiz == "bbs_cn") {
            //米游社
            deviceID = DeviceUtils.getDeviceID(context)
        } else {
            // For example, config.deviceId "abc" gives deviceID "abc", while null or "" falls back
            // to DeviceUtils.getDeviceID.
            deviceID = sourceDeviceID.takeIf {
                it.isNotEmpty()
            } ?: DeviceUtils.getDeviceID(context)
            // Cleared once consumed, so the passed id lives only in deviceID afterwards.
            sourceDeviceID = ""
        }
        deviceModel = DeviceUtils.getDeviceModel()
        deviceName = DeviceUtils.getUserName(context)
        deviceOs = DeviceUtils.getDeviceVersion()
        isp = DeviceUtils.getOperatorType(context)
        // sciX and sciY are read separately, one for each axis.
        sciX = DeviceUtils.getScreenResolutionX(context)
        sciY = DeviceUtils.getScreenResolutionY(context)
    }

    /**
     * Called from setup only when config.appVersion is empty.
     */
    private fun defaultAppVersion(): String {
        var version = ""
        applicationContext?.let {
            // Any exception while looking up the package info, such as the package not being
            // found, yields "" instead of failing setup.
            version = try {
                val pm = it.packageManager
                val packageInfo = pm.getPackageInfo(it.packageName, 0)
                // A null versionName gives "", as a failure does.
                packageInfo.versionName ?: ""
            } catch (ignored: Exception) {
                ""
            }
        }
        // Stays "" when applicationContext is null, because the let block is skipped.
        return version
    }

}
