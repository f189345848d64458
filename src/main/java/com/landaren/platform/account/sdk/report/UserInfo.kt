/*
 * Plain user fields; numbers default to 0, strings to empty.
 */
package com.landaren.platform.account.sdk.report

class UserInfo {
    var accountType = 0
    var channelId = 0
    var userId = 0
    var accountId = ""
    var mid = ""
}
