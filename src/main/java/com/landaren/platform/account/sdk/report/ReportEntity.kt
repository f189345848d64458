/*
 * Upload record for one behavior event, carrying app identity, a message id, a timestamp and the
 * nested upload content.
 */
package com.landaren.platform.account.sdk.report

internal class ReportEntity {

    var applicationId: Long = 0

    var applicationName: String = ""

    var msgId: String = ""

    /**
     * Defaults to Unix seconds at construction, so 1234567 ms becomes "1234".
     */
    var eventTime: String = (System.currentTimeMillis() / 1000).toString()

    /**
     * Both eventId and eventName are fixed from file constants and cannot be reassigned.
     */
    val eventId: Int = EVENT_ID

    val eventName: String = EVENT_NAME

    var uploadContent: UploadContent? = null

    override fun toString(): String {
        return "ReportEntity(applicationId=$applicationId, applicationName='$applicationName', msgId='$msgId', eventTime='$eventTime', eventId=$eventId, eventName='$eventName', uploadContent=$uploadContent)"
    }


}
