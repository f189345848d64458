package com.landaren.platform.account.sdk.constant

/**
 * Stages of a logout, as the tracking hook receives them.
 */
enum class LogoutStage(val stage: Int) {
    START(1),
    SUCCESS(2),
    FAILED(3)
}
