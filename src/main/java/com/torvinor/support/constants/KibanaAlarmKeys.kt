/*
 * Collects the string keys that name network alarm fields: HTTP and error codes, tk code, request
 * id and message, URL, request and response bodies, module, and send and receive times.
 */
package com.torvinor.support.constants

object KibanaAlarmKeys {
    const val KEY_HTTP_CODE = "network_status_code"
    const val KEY_ERROR_CODE = "network_error_code"
    const val KEY_TK_CODE = "tk_code"
    const val KEY_TK_REQUEST_ID = "tk_request_id"
    const val KEY_TK_MESSAGE = "tk_message"
    const val KEY_URL = "network_url"
    const val KEY_REQUEST_DATA = "net_request_body"
    const val KEY_RESPONSE_DATA = "network_data"
    const val KEY_MODULE = "module"
    const val KEY_SENT_REQUEST_TIMESTAMP = "sent_request_millis"
    const val KEY_SENT_REQUEST_TIME = "sent_request_time"
    const val KEY_RECEIVE_RESPONSE_TIMESTAMP = "receive_response_millis"
    const val KEY_RECEIVE_RESPONSE_TIME = "receive_response_time"

}
