package com.landaren.platform.account.sdk.constant

/**
 * Stages of getting the phone number before a one-key login.
 */
enum class PreGetPhoneStage(val stage: Int) {
    FAILED(1)
}
