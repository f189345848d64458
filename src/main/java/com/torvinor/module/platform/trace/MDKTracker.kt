/*
 * Builds typed trace events for payment, restriction, attribution, OAID and goods-list stages and
 * hands each one to ComboTracker.log. Every public method constructs one ComboTraceEvent subclass
 * with a type and a stage, optionally with an ext map, and goes through traceInternal.
 * traceInternal adds the current role id, account type and account id. Each event subclass fixes
 * the action name and action id, and its companion constants list the type and stage numbers that
 * callers pass in.
 */
package com.torvinor.module.platform.trace

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker

object MDKTracker {

    @JvmStatic
    fun trace(event: ComboTraceEvent) {
        // Logs an already built event with an empty ext map.
        traceInternal(event)
    }

    /**
     * step 1: 拉取价格、商品信息
     * step 2: 创建订单
     * step 3: 支付
     */
    @JvmStatic
    fun tracePay(type: Int, stage: Int) {
        // Type and stage come from the PayEvent constants. For example,
        // tracePay(PayEvent.TYPE_ALIPAY, PayEvent.STAGE_PAY_SUCCESS) logs action pay with type 1
        // and stage 9.
        traceInternal(
            PayEvent(
                type = type,
                stage = stage
            )
        )
    }

    /**
     * step 1: 拉取价格、商品信息
     * step 2: 创建订单
     * step 3: 支付
     */
    @JvmStatic
    fun tracePay(type: Int, stage: Int, ext: HashMap<String, Any?>) {
        // Same as the two-argument overload, except that ext is passed to the tracker as the extra
        // fields.
        traceInternal(
            PayEvent(
                type = type,
                stage = stage
            ),
            ext
        )
    }

    /**
     * type 1: 付费包中有付费限制
     * type 2: 游戏时长限制
     */
    @JvmStatic
    fun traceRestriction(type: Int, stage: Int) {
        // Type comes from RestrictionEvent.TYPE_ constants and stage from its STAGE_ constants.
        // For example, type 2 with stage 2 records a close click on a play-time limit alert.
        traceInternal(
            RestrictionEvent(
                type = type,
                stage = stage
            )
        )
    }

    /**
     * 归因
     */
    @JvmStatic
    fun trackAttributionInit(type: Int, stage: Int, ext: HashMap<String, Any?> = HashMap()) {
        // The default ext is a fresh HashMap on each call, so callers that omit it log no extra
        // fields. Because @JvmOverloads is absent, Java callers must pass all three arguments.
        traceInternal(
            AttributionInitEvent(
                type = type,
                stage = stage
            ), ext
        )
    }

    /**
     * 获取OAID
     * step 5: oaid sdk init
     * step 6: oaid sdk init result
     * step 7: get oaid is supported
     * step 8: get oaid is supported result
     * step 9: get oaid
     * step 10: get oaid result
     */
    @JvmStatic
    fun traceOAID(stage: Int, ext: HashMap<String, Any?> = HashMap()) {
        // OAID events always carry type -1; only the stage varies, numbered 5 through 10 in
        // OAIDInitComboEvent.
        traceInternal(
            OAIDInitComboEvent(
                stage = stage
            ), ext
        )
    }

    /**
     * 归因
     */
    @JvmStatic
    fun trackAttributionReport(type: Int, stage: Int, ext: HashMap<String, Any?> = HashMap()) {
        traceInternal(
            AttributionReportEvent(
                type = type,
                stage = stage
            ), ext
        )
    }

    /**
     * 归因
     */
    @JvmStatic
    fun trackAppsFlyerReport(type: Int = -1, stage: Int, ext: HashMap<String, Any?> = HashMap()) {
        // Type defaults to -1, so Kotlin callers may pass only stage by name. Java callers must
        // still supply every argument.
        traceInternal(
            AppsFlyerReportEvent(
                type = type,
                stage = stage
            ), ext
        )
    }

    /**
     * 从服务端拉取商品列表
     * step 1: 1 开始拉取商品列表
     * step 1.1: 2 拉取商品列表请求成功
     * step 1.2: 3 拉取商品列表请求失败 errorCode
     * step 1.3: 4 拉取商品列表请求结束，SDK上报时间状态
     */
    @JvmStatic
    fun traceGoodsPlatform(stage: Int, errorCode: Int? = null) {
        // The ext map gets error_code only when errorCode is non-null, so a null code yields an
        // empty map. For example, traceGoodsPlatform(3, 500) logs stage 3 with error_code 500.
        traceInternal(
            GoodsPlatformEvent(
                stage = stage
            ), hashMapOf<String, Any?>().apply {
                errorCode?.let { put("error_code", it) }
            }
        )
    }

    /**
     * step 1.4: 2 拉取商品列表请求全部失败
     *
     * @param serverDuration 服务端拉取商品列表的耗时
     */
    @JvmStatic
    fun traceGoodsPlatformRecordFailed(serverDuration: Long) {
        // Result "2" marks the all-failed summary; both outcomes share stage 4 through
        // traceGoodsPlatformRecordInner.
        traceGoodsPlatformRecordInner("2", serverDuration)
    }

    /**
     * step 1.5: 1 拉取商品列表请求全部成功
     *
     * @param serverDuration 服务端拉取商品列表的耗时
     */
    @JvmStatic
    fun traceGoodsPlatformRecordSuccess(serverDuration: Long) {
        traceGoodsPlatformRecordInner("1", serverDuration)
    }

    /**
     * Logs the stage-4 summary with every value as a string. Third-party duration and cache hit
     * are fixed at "0", so total_duration equals serverDuration. For example, 1200 gives "1200"
     * for both server_duration and total_duration.
     */
    private fun traceGoodsPlatformRecordInner(result: String, serverDuration: Long) {
        traceInternal(
            GoodsPlatformEvent(
                stage = GoodsPlatformEvent.STAGE_REQUEST_FINISH_RECORD
            ),
            hashMapOf(
                "result" to result,
                "server_duration" to serverDuration.toString(),
                "thirdparty_duration" to "0",
                "total_duration" to serverDuration.toString(),
                "is_cache_hit" to "0"
            )
        )
    }

    /**
     * All public methods funnel through here. When accountModule() returns null, account type and
     * open id fall back to empty strings, while the role id is read from SDKData as is.
     */
    private fun traceInternal(event: ComboTraceEvent, ext: HashMap<String, Any?> = HashMap()) {
        ComboTracker.log(
            event = event,
            userId = SDKData.instance.gameData.roleId,
            accountType = MHYCombo.accountModule()?.getAccountType() ?: "",
            openId = MHYCombo.accountModule()?.getAccountId() ?: "",
            ext = ext
        )
    }

    /**
     * Action name "pay" and id 1008 are fixed; type and stage pass through unchanged.
     */
    class PayEvent(type: Int, stage: Int) :
        ComboTraceEvent(type = type, stage = stage, actionName = "pay", actionId = 1008 /* 订单（支付相关） */) {
        companion object {
            const val TYPE_NONE = 0
            const val TYPE_ALIPAY = 1
            const val TYPE_WECHAT = 2
            const val TYPE_HUABEI = 3

            const val STAGE_FETCH_PRICE = 1
            const val STAGE_FETCH_PRICE_SUCCESS = 2
            const val STAGE_FETCH_PRICE_FAILED = 3
            const val STAGE_PAY_INTERFACE = 4
            const val STAGE_COUNTER_REVEAL = 5
            const val STAGE_CREATE_ORDER = 6
            const val STAGE_CREATE_ORDER_SUCCESS = 7
            const val STAGE_CREATE_ORDER_FAILED = 8
            const val STAGE_PAY_SUCCESS = 9
            const val STAGE_PAY_FAILED = 10
            const val STAGE_PAY_CHANNEL_CREATE_ORDER = 11
            const val STAGE_PAY_CHANNEL_START_CHANNEL_PAY = 12
            const val STAGE_PAY_THIRD_PAY_SUCCESS = 13
            const val STAGE_PAY_THIRD_PAY_FAILED = 14
        }
    }

    /**
     * Action name "restriction" and id 1020 are fixed for every restriction event.
     */
    class RestrictionEvent(type: Int, stage: Int) :
        ComboTraceEvent(type = type, stage = stage, actionName = "restriction", actionId = 1020 /* 限制 */) {
        companion object {
            const val TYPE_PAY_LIMIT = 1
            const val TYPE_PLAY_TIME_LIMIT = 2

            const val STAGE_SHOW_ALTER = 1
            const val STAGE_CLICK_CLOSE = 2
            const val STAGE_CLICK_PAY_CONTINUE = 3
            const val STAGE_CLICK_PAY_CONTINUE_AND_NO_MORE_TIP = 4
        }
    }

    /**
     * The three attribution events differ only in action name and id: init/200, reported/201 and
     * appsflyer/109.
     */
    class AttributionInitEvent(type: Int, stage: Int) :
        ComboTraceEvent(type = type, stage = stage, actionName = "init", actionId = 200/* 归因 */) {
    }

    class AttributionReportEvent(type: Int, stage: Int) :
        ComboTraceEvent(type = type, stage = stage, actionName = "reported", actionId = 201/* 归因 */) {

    }

    class AppsFlyerReportEvent(type: Int, stage: Int) :
        ComboTraceEvent(type = type, stage = stage, actionName = "appsflyer", actionId = 109/* 归因 */) {
    }

    /**
     * 请求商品价格相关
     */
    class GoodsPlatformEvent(stage: Int) :
        ComboTraceEvent(type = -1, stage = stage, actionName = "goods_platform", actionId = 1030) {
        /**
         * traceGoodsPlatform uses stages 1 to 3, and the record helpers always log stage 4 with
         * their fixed ext fields.
         */
        companion object {
            const val STAGE_REQUEST_LIST_GOODS = 1
            const val STAGE_REQUEST_SUCCESS = 2
            const val STAGE_REQUEST_FAILED = 3
            const val STAGE_REQUEST_FINISH_RECORD = 4
        }
    }

    /**
     * Type is fixed at -1, and the stage numbers start at 5 to match the steps documented on
     * traceOAID.
     */
    class OAIDInitComboEvent(stage: Int) :
        ComboTraceEvent(type = -1, stage = stage, actionName = "get_oaid", actionId = 1034) {
        companion object {
            const val OAID_SDK_INIT = 5
            const val OAID_INIT_RESULT = 6
            const val GET_IS_SUPPORTED = 7
            const val IS_SUPPORTED_RESULT = 8
            const val GET_OAID = 9
            const val GET_OAID_RESULT = 10
        }
    }
}
