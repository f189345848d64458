package com.landaren.platform.oaidkit

/**
 * Outcome of an init or a query, sent by name as the result string of OAIDInitEvent events.
 */
enum class OAIDResult {
    success,
    fail,
    unknown
}
