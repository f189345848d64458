/*
 * Plain version strings for client, SDK and log, each empty by default.
 */
package com.landaren.platform.account.sdk.report

class VersionInfo {
    var clientVersion = ""
    var sdkVersion = ""
    var logVersion = ""
}
