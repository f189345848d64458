/*
 * Enumerates two business cases, each carrying a string code.
 */
package com.landaren.platform.account.sdk.login.realperson

/**
 * Function: 业务
 */

enum class RealPersonType(val value: String) {
    BBS_WITHDRAWAL("1"),
    GAME_MINOR("2")
}
