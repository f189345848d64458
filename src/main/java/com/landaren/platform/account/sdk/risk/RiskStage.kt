/*
 * Lists the progress stages a verification reports through onStageChange, ending with COMPLETE.
 */
package com.landaren.platform.account.sdk.risk

enum class RiskStage {
    /**
     * 调用后台
     */
    REQUEST,
    /**
     * 极验验证开始
     */
    GEETEST_VERIFY_START,
    /**
     * 网页验证开始
     */
    WEB_VERIFY_START,
    /**
     * 某一个步骤彻底完成了
     */
    COMPLETE
}
