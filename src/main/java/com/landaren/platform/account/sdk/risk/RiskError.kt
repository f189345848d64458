package com.landaren.platform.account.sdk.risk

/**
 * Risk中的异常错误
 */
enum class RiskError(val type: Int) {

    /* 公共错误 */
    UNINIT(-21001),    //未初始化
    /**
     * Codes are negative and grouped by range: -210xx for common, geetest and web errors, -211xx
     * for check-verified errors.
     */
    INVOKE_PARAM_INVALIED(-21002),//调用参数不合法


    /* 极验相关 */
    REQUEST_GEETEST_PARAM_ERROR(-21004),  //请求极验参数时发生错误
    GEETEST_CANCEL(-21005),
    GEETEST_ERROR(-21006),
    VERIFY_GEETEST_RESULT_ERROR(-21007),

    /* 验证web相关 */
    WEB_CANCEL(-21008),
    WEB_ERROR(-21009),

    /* check verified */
    RISK_CHECK_VERIFIED_PARAM_ERROR(-21101),//check verified参数错误


    RISK_RESPONSE_RET_ERROR(-21102),//server返回ret错误
    RISK_CHECK_VERIFIED_NET_ERROR(-21103),//check verified发生网络错误


}
