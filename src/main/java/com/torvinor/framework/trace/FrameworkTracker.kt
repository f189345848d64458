package com.torvinor.framework.trace

import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker

/**
 * Trace points of the framework's init, login and enter-game flow. Every point is one stage of
 * the same framework event and goes out through ComboTracker with the current account.
 */
object FrameworkTracker {

    class FrameworkEvent(stage: Int) : ComboTraceEvent(1001, "framework", -1, stage)

    val COMBO_INIT = FrameworkEvent(1)
    val GAME_CALL_LOGIN = FrameworkEvent(2)
    val USER_CHANNEL_LOGIN = FrameworkEvent(3)
    val USER_CHANNEL_LOGIN_SUCCESS = FrameworkEvent(4)
    val USER_CHANNEL_LOGIN_FAILED = FrameworkEvent(5)
    val COMBO_LOGIN = FrameworkEvent(6)
    val COMBO_LOGIN_SUCCESS = FrameworkEvent(7)
    val COMBO_LOGIN_FAILED = FrameworkEvent(8)
    val COMBO_LOGIN_CANCEL = FrameworkEvent(9)
    val GAME_ENTER_GAME = FrameworkEvent(10)
    val GAME_ENTER_GAME_FAILED = FrameworkEvent(11)
    val GEE_VERIFY_RESULT = FrameworkEvent(12)
    val BBS_SUPPORT = FrameworkEvent(13)

    /**
     * Reports the point with ext as its business params; without an account module the account
     * fields are empty.
     */
    fun log(event: ComboTraceEvent, ext: Map<String, Any?>? = null) {
        val account = MHYCombo.accountModule()
        ComboTracker.log(
            event,
            account?.getAccountId() ?: "",
            account?.getAccountType() ?: "",
            account?.getAccountId() ?: "",
            ext?.let { HashMap<String, Any?>(it) } ?: HashMap()
        )
    }
}
