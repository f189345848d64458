package com.landaren.platform.account.sdk.callback

/**
 * Hears the errors of the login flow that no callback gets (for example a real-name page that stays
 * open on a failure). A code's first STAGE_POS digits name the stage it comes from.
 */
interface ILoginFlowErrorListener {

    companion object {
        const val STAGE_POS = 3
    }

    fun onFailed(code: Int, msg: String)

    fun onRealNameVerifyError(code: Int, msg: String) {
        onFailed(code, msg)
    }
}
