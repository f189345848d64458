package com.landaren.platform.account.sdk.risk

/**
 * for geetest and web risk verify
 */
interface IRiskVerifyCallback {
    /**
     * Cancel carries a code, unlike the internal callbacks.
     */
    fun onFailed(code: Int, msg: String)
    fun onSuccess()
    fun onCancel(code: Int)

    /**
     * Reports progress between verification stages.
     */
    fun onStageChange(stage: RiskStage)
}
