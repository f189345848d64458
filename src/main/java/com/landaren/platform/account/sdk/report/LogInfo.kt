/*
 * Mutable log record whose logTime defaults to the creation time in whole epoch seconds, stored as
 * a string.
 */
package com.landaren.platform.account.sdk.report

class LogInfo {
    var actionId = 0

    var actionName: String = ""

    var logTime = (System.currentTimeMillis() / 1000).toString()

    var cBody: String = ""
}
