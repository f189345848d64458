/*
 * Decides whether a user agreement page (and, overseas, a marketing agreement) must be shown, and
 * records the user's answer in a cache. The parameterless paths use a device-level cache entry,
 * while showWithToken uses an entry stored per uid and branches on internalUaEnable and the
 * oversea config. A cached needShow of -1 suppresses the user agreement. Each path that ends
 * without a page clears CallbackManager and calls onSkip. Showing a page calls onShown and leaves
 * the callback for onAccept or onRefuse, which write needShow back, invoke and clear the stored
 * callback, and overseas report through dataReporter.
 */
package com.torvinor.module.ua

import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.UserAgreementEntity
import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.module.ua.data.source.remote.UAServerApi
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.Utility
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MessageUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.utils.JSONHelper
import org.json.JSONObject

/**
 * Single process-wide handler reached through the companion; its enable flag lives on that one
 * instance.
 */
internal class UserAgreementHandler {

    companion object {
        @JvmField
        var instance: UserAgreementHandler = HandlerHolder.holder

        fun getInstance(): UserAgreementHandler = instance
        /**
         * Snapshot of the protocol last seen by showWithToken, kept in the companion. It is
         * replaced only when a cache entry exists for the uid, so onAccept and onRefuse may report
         * a snapshot from an earlier uid, or a default entity.
         */
        private var lastUserAgreementProtocol = UserAgreementEntity()
        /**
         * Called only from onAccept (hasAgreed true) and onRefuse (false), and only when the
         * current config is oversea; stays silent while null.
         */
        var dataReporter: ((hasAgreed: Boolean?, marketingAgreementChecked: Boolean?, protocolInfo: Any?) -> Unit)? = null

        /**
         * Null means no marketing agreement was offered, so no check state exists. For example,
         * (null, true) gives null and (entity, false) gives false.
         */
        fun getMarketingCheckState(marketingAgreementEntity: MarketingAgreementEntity?, checked: Boolean): Boolean? {
            return if (marketingAgreementEntity == null) {
                null
            } else {
                checked
            }
        }
    }

    /**
     * Starts false, so showWithToken always skips until setEnable(true) is called.
     */
    private var internalUaEnable = false

    /**
     * The object is initialized on first access, which here happens when the companion reads
     * holder.
     */
    private object HandlerHolder {
        val holder = UserAgreementHandler()
    }

    /**
     * Asks ServiceLocator on every access; this class keeps no repository reference of its own.
     */
    private val uaRepository: UARepository
        get() {
            return ServiceLocator.provideUaRepository()
        }

    /**
     * 设置 UA 服务的环境, env 为数字字符串
     *
     * @param env
     */
    fun setEnv(env: String?) {
        // The env!! and toInt calls below rely on this check having passed; on failure the
        // previous environment stays in place and only a debug log is written.
        if (Utility.numberValid(env)) {
            val digitEnv = env!!.toInt()
            UADomain.setEnv(digitEnv, SDKInfo.gameBiz())
            ConfigCenter.setEnv(digitEnv, SDKInfo.gameBiz())
            UAContext.env = digitEnv
            // The appId is looked up from the same numeric env and the current game biz, after the
            // domain and config center have been switched.
            val envInfo = SDKInfo.envInfoByEnvAndGameBiz(env.toInt(), SDKInfo.gameBiz())
            UAContext.appId = envInfo.appId.toString()
        } else {
            ComboLog.d(
                MessageUtils.makeMessage(
                    "Setting environment from ua module failed",
                    "Env($env) is not string of a number"
                )
            )
        }
    }

    /**
     * @param language 多语言标识
     */
    fun setLanguage(language: String?) {
        // A null or empty language leaves UAContext.language unchanged.
        if (language.isNullOrEmpty()) {
            ComboLog.d(
                MessageUtils.makeMessage(
                    "Setting language from ua module failed",
                    "Language is null or empty"
                )
            )
            return
        }
        UAContext.language = language
    }

    /**
     * 展示用户协议
     */
    fun showUserAgreement(callback: IUAModule.IUACallback) {
        showExternalUserAgreement(callback)
    }

    /**
     * 展示用户协议
     */
    fun showUserAgreementWithParams(params: String?, callback: IUAModule.IUACallback) {
        // Any exception ends in a skip: null params, invalid JSON, a missing env or language key
        // (getString throws), an empty value (require throws), or a non-numeric env. For example,
        // env "abc" makes setEnv only log, then env.toInt() below throws and the callback is
        // skipped.
        try {
            requireNotNull(params)
            val jsonObj = JSONObject(params)
            val env = jsonObj.getString("env")
            val language = jsonObj.getString("language")
            // optString yields an empty string when game_biz is absent, and that value is used for
            // the appId lookup below.
            val gameBiz = jsonObj.optString("game_biz")

            require(!env.isNullOrEmpty())
            require(!language.isNullOrEmpty())
            setEnv(env)
            setLanguage(language)
            // Overrides the appId that setEnv derived from SDKInfo.gameBiz() with one derived from
            // the game_biz given in params.
            val envInfo = SDKInfo.envInfoByEnvAndGameBiz(env.toInt(), gameBiz)
            UAContext.appId = envInfo.appId.toString()
            showExternalUserAgreement(callback)
        } catch (e: Exception) {
            val message = MessageUtils.makeMessage(
                "Not show user agreement with parameters",
                "An error occurred",
                e
            )
            ComboLog.d(message, e)
            callback.onSkip(message)
            CallbackManager.clearCallback()
        }
    }

    /**
     * 根据 uid / token 展示用户协议
     */
    fun showWithToken(params: String?, callback: IUAModule.IUACallback) {
        if (TextUtils.isEmpty(params)) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "Empty params"
                )
            )
            return
        }

        // A uid or token of another JSON type is read as null instead of throwing; a uid read as
        // null ends in a skip.
        val data = GsonUtils.toMaps<Any?>(params)

        val uid = data["uid"] as? String
        val token = data["token"] as? String

        if (uid.isNullOrEmpty()) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "User Id is null or empty"
                )
            )
            return
        }

        // The per-uid cache entry decides whether to show and supplies the version numbers sent by
        // compareProtocol.
        val cacheEntity = uaRepository.getInternalUserAgreementInfo(uid)
        if (cacheEntity != null) {
            lastUserAgreementProtocol = UserAgreementEntity().apply {
                // A non-numeric appId becomes 0.
                appid = UAContext.appId.toLongOrNull() ?: 0L
                language = UAContext.language
                major = cacheEntity.major
            }
            ComboLog.i("save lastUserAgreementProtocol: $lastUserAgreementProtocol")
        }

        // No cache entry gives 1 and so a show; only -1, written by onAccept, suppresses it. For
        // example, needShow 1, written by onRefuse, shows the page again.
        val needShowUserAgreement = (cacheEntity?.needShow ?: 1) != -1

        // Three cases: internal UA enabled and domestic opens the built-in page; disabled always
        // skips; enabled and oversea goes through the marketing agreement flow.
        if (internalUaEnable && !ConfigCenter.currentConfig().isOversea) {
            // 国内使用 SDK 内置协议 UA
            if (needShowUserAgreement) {
                openPageUserAgreement(uid, token, cacheEntity, callback)
            } else {
                CallbackManager.clearCallback()
                callback.onSkip("not show user agreement | not updated")
                // UA: 未展示 UA
            }
        } else if (!internalUaEnable) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "Internal user agreement is disabled"
                )
            )
        } else {
            // 国际版使用 SDK 内置协议 UA
            val token = data["token"] as? String
            // Unlike the as? casts above, these casts throw ClassCastException when the value has
            // another JSON type, and nothing in this method catches it.
            val countryCode = data["country_code"] as String?
            val isGuest = (data["guest"] as Boolean?) == true
            showUserAndMarketingAgreement(
                uid,
                token,
                countryCode,
                isGuest,
                callback,
                needShowUserAgreement,
                cacheEntity
            )
        }
        // Runs after every branch that got past the uid check, including the skips, and any
        // modified entry is saved under this uid.
        compareProtocol(cacheEntity, needShowUserAgreement) { modifiedInfo ->
            uaRepository.saveInternalUserAgreementInfo(uid, modifiedInfo)
        }
    }

    /**
     * Device-level path: it uses the external cache entry and opens the page with no uid or token.
     */
    private fun showExternalUserAgreement(callback: IUAModule.IUACallback) {
        val cacheEntity = uaRepository.getExternalUserAgreementInfo()

        // Same rule as in showWithToken: only a cached -1 suppresses the page.
        val needShowUserAgreement = (cacheEntity?.needShow ?: 1) != -1
        if (needShowUserAgreement) {
            openPageUserAgreement(null, null, cacheEntity, callback)
        } else {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement",
                    "No update"
                )
            )
        }

        // Version comparison runs whether or not the page was shown; modified entries go to the
        // external cache.
        compareProtocol(cacheEntity, needShowUserAgreement) { modifiedInfo ->
            uaRepository.saveExternalUserAgreementInfo(modifiedInfo)
        }
    }


    /**
     * Non-guests need both a token and a country code before the server is asked; guests pass even
     * when these are missing.
     */
    private fun showUserAndMarketingAgreement(
        uid: String?,
        token: String?,
        countryCode: String?,
        isGuest: Boolean,
        callback: IUAModule.IUACallback,
        needShowUserAgreement: Boolean,
        cacheEntity: UserAgreementCacheEntity?
    ) {
        if (!isGuest) {
            if (token.isNullOrEmpty()) {
                CallbackManager.clearCallback()
                callback.onSkip(
                    MessageUtils.makeMessage(
                        "Not show user agreement with token",
                        "User token is null or empty"
                    )
                )
                return
            }
            if (countryCode.isNullOrEmpty()) {
                CallbackManager.clearCallback()
                callback.onSkip(
                    MessageUtils.makeMessage(
                        "Not show user agreement with token",
                        "Country code is null or empty"
                    )
                )
                return
            }
        }

        // Null or empty token and country code are both sent as an empty string.
        getMarketingAgreementInfo(
            uid,
            if (token.isNullOrEmpty()) "" else token,
            if (countryCode.isNullOrEmpty()) "" else countryCode,
            isGuest,
            needShowUserAgreement,
            cacheEntity,
            callback
        )
    }

    private fun getMarketingAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?,
        isGuest: Boolean,
        needShowUserAgreement: Boolean,
        cacheEntity: UserAgreementCacheEntity?,
        callback: IUAModule.IUACallback
    ) {
        // The result arrives asynchronously, and the show or skip decision is made inside this
        // callback.
        UAServerApi.getAgreementInfo(uid, token, countryCode, object : ComboResponseCallback<MarketingAgreementInfoEntity>() {
            var showMarketingAgreement = false
            override fun onSuccess(response: MarketingAgreementInfoEntity?) {
                // A null response carries no marketing agreement: the user agreement alone is
                // shown when it still needs showing, otherwise it ends in a skip.
                if (response == null) {
                    if (needShowUserAgreement) {
                        openPageUserAndMarketingAgreement(uid, token, needShowUserAgreement, cacheEntity, null, callback)
                        return
                    }
                    CallbackManager.clearCallback()
                    callback.onSkip(
                        MessageUtils.makeMessage(
                            "Not show user agreement with token",
                            "Empty response"
                        )
                    )
                    return
                }
                if (response != null) {
                    showMarketingAgreement = needShowMarketingAgreement(response)
                    val marketingAgreementEntity = getMarketingAgreement(response)
                    // Only when neither agreement needs showing is the call skipped. Otherwise the
                    // page opens with the first marketing entry, even when that entry's reason
                    // does not ask for it to be shown.
                    if (!showMarketingAgreement && !needShowUserAgreement) {
                        CallbackManager.clearCallback()
                        callback.onSkip(
                            MessageUtils.makeMessage(
                                "Not show user agreement with token",
                                "No update"
                            )
                        )
                        return
                    }

                    openPageUserAndMarketingAgreement(
                        uid,
                        token,
                        needShowUserAgreement,
                        cacheEntity,
                        marketingAgreementEntity,
                        callback
                    )
                }
            }

            // On failure only a guest whose user agreement still needs showing gets the page,
            // without a marketing agreement; every other case skips with "No update".
            override fun onFailure(errCode: Int, t: Throwable) {
                if (isGuest) {
                    if (needShowUserAgreement) {
                        openPageUserAndMarketingAgreement(
                            uid,
                            token,
                            needShowUserAgreement,
                            cacheEntity,
                            null,
                            callback
                        )
                        return
                    }
                }
                CallbackManager.clearCallback()
                callback.onSkip(
                    MessageUtils.makeMessage(
                        "Not show user agreement with token",
                        "No update"
                    )
                )
            }
        })
    }

    /**
     * Without a cache entry both major and minimum are sent as 0. The closure receives the cache
     * entry, the show flag and the save callback.
     */
    private fun compareProtocol(cacheEntity: UserAgreementCacheEntity?, isShow: Boolean, modifiedCallback: (UserAgreementCacheEntity) -> Unit) {
        UAServerApi.compareProtocolVersion(
            cacheEntity?.major ?: 0L,
            cacheEntity?.minimum ?: 0L,
            UserAgreementHandlerCompareProtocolClosure(cacheEntity, isShow, modifiedCallback)
        )
    }

    /**
     * Only the first entry is checked. For example, a first entry with reason NEW_AGREEMENT gives
     * true, while an empty list, a null first entry or any other reason gives false.
     */
    private fun needShowMarketingAgreement(entity: MarketingAgreementInfoEntity): Boolean {
        val marketingAgreementEntities = entity.marketingAgreementEntities
        if (marketingAgreementEntities.isNullOrEmpty() || marketingAgreementEntities[0] == null) return false
        if (marketingAgreementEntities[0]!!.reason == "AGREEMENT_UPDATE") return true
        if (marketingAgreementEntities[0]!!.reason == "NEW_AGREEMENT") return true
        return false
    }

    /**
     * Returns the first entry whatever its reason, so it may be non-null while
     * needShowMarketingAgreement is false.
     */
    private fun getMarketingAgreement(entity: MarketingAgreementInfoEntity): MarketingAgreementEntity? {
        val marketingAgreementEntities = entity.marketingAgreementEntities
        if (marketingAgreementEntities.isNullOrEmpty() || marketingAgreementEntities[0] == null) return null
        return marketingAgreementEntities[0]
    }

    private fun openPageUserAndMarketingAgreement(
        uid: String?,
        token: String?,
        needShowUserAgreement: Boolean,
        userAgreementCacheEntity: UserAgreementCacheEntity?,
        marketingAgreementEntity: MarketingAgreementEntity?,
        callback: IUAModule.IUACallback
    ) {
        // isUpdate needs both the cached update flag and a pending user agreement. isFirstTime is
        // true only when no cache entry exists, for example for a uid never seen before.
        val isUpdate = (userAgreementCacheEntity?.isUpdate ?: false) && needShowUserAgreement
        val isFirstTime = userAgreementCacheEntity == null
        OverseaProtocolManager.showAgreement(
            uid, token,
            isFirstTime,
            isUpdate,
            marketingAgreementEntity
        )
        // CallbackManager is not cleared here; onAccept or onRefuse clear it after the user
        // answers.
        callback.onShown()
    }

    private fun openPageUserAgreement(
        uid: String?,
        token: String?,
        userAgreementCacheEntity: UserAgreementCacheEntity?,
        callback: IUAModule.IUACallback
    ) {
        // UA: 展示 UA
        val isUpdate = userAgreementCacheEntity?.isUpdate ?: false
        // isUpdate comes straight from the cache and is false when there is no entry.
        ProtocolManager.showAgreement(
            uid, token,
            isUpdate
        )
        callback.onShown()
    }

    /**
     * 隐藏协议弹窗
     */
    fun hide() {
        // Closes the page only through this broadcast action; whatever registered for it does the
        // closing.
        val intent = Intent()
        intent.action = "mihoyo_user_agreement_finish"
        ComboApplication.getContext().sendBroadcast(intent)
    }

    /**
     * 设置是否启用内置用户协议
     * @param enable true: 由内部协议驱动 ua 展示
     */
    fun setEnable(enable: Boolean) {
        // Read only by showWithToken; the parameterless paths ignore it.
        internalUaEnable = enable
    }

    fun onAccept(
        needRecordMarketingAgreementState: Boolean,
        uid: String?,
        token: String?,
        marketingAgreementEntity: MarketingAgreementEntity?,
        haveAgreedToMarketingAgreement: Boolean
    ) {
        // -1 makes later show checks skip the user agreement for this uid, or for the device when
        // uid is null or empty.
        saveUserAgreementCache(uid, -1)
        // The stored callback is invoked before it is cleared, so the waiting caller is notified.
        CallbackManager.callbackInvoke(UserAgreementHandlerOnAcceptClosure)
        CallbackManager.clearCallback()
        if (ConfigCenter.currentConfig().isOversea) {
            // The report uses lastUserAgreementProtocol, which only showWithToken updates.
            val protocolInfo = JSONHelper.obj2JSONObject(lastUserAgreementProtocol)
            dataReporter?.invoke(true, getMarketingCheckState(marketingAgreementEntity, haveAgreedToMarketingAgreement), protocolInfo)
        }
        // 需要记录营销协议状态时提交接口
        if (needRecordMarketingAgreementState) {
            // Submits the marketing choice only when an entity, a uid and a token are all present;
            // otherwise the choice is only reported locally.
            if (marketingAgreementEntity != null && uid != null && token != null) {
                val hashmap: MutableMap<String, String> = mutableMapOf(
                    "agreement_id" to marketingAgreementEntity.agreementId.toString(),
                    "agreement_version" to marketingAgreementEntity.agreementVersion.toString(),
                    "operation" to if (haveAgreedToMarketingAgreement) "ACCEPT" else "DENY",
                    "token" to token,
                    "uid" to uid
                )
                UAServerApi.operateAgreement(
                    hashmap,
                    UserAgreementHandlerOnAcceptClosure2()
                )
            }
        }
    }

    fun onRefuse(uid: String?, marketingCheckState: Boolean?) {
        // 1 is not -1, so the user agreement is shown again on the next check.
        saveUserAgreementCache(uid, 1)
        CallbackManager.callbackInvoke(UserAgreementHandlerOnRefuseClosure)
        CallbackManager.clearCallback()
        // Overseas refusals are reported with the caller's marketing state as given, which may be
        // null.
        if (ConfigCenter.currentConfig().isOversea) {
            val protocolInfo = JSONHelper.obj2JSONObject(lastUserAgreementProtocol)
            dataReporter?.invoke(false, marketingCheckState, protocolInfo)
        }
    }

    /**
     * An empty or null uid selects the device-level entry, and any other uid its own entry. A
     * missing entry is created fresh; an existing one keeps its other fields, and only needShow
     * changes.
     */
    private fun saveUserAgreementCache(uid: String?, showStatus: Int) {
        var cacheEntity = if (uid.isNullOrEmpty()) {
            uaRepository.getExternalUserAgreementInfo()
        } else {
            uaRepository.getInternalUserAgreementInfo(uid)
        }
        if (cacheEntity == null) {
            cacheEntity = UserAgreementCacheEntity()
        }
        cacheEntity.needShow = showStatus
        if (uid.isNullOrEmpty()) {
            uaRepository.saveExternalUserAgreementInfo(cacheEntity)
        } else {
            uaRepository.saveInternalUserAgreementInfo(uid, cacheEntity)
        }
    }
}
