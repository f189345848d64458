/*
 * Holds the string keys for alarm parameters: a module, network request fields, and the tk code,
 * message and request id.
 */
package com.landaren.platform.h5log.sdk

/**
 * 告警参数 key
 */
object AlarmKeys {
    const val KEY_MODULE = "module"
    const val KEY_URL = "network_url"
    const val KEY_HTTP_CODE = "network_status_code"
    const val KEY_ERROR_CODE = "network_error_code"
    const val KEY_RESPONSE_DATA = "network_data"
    const val KEY_TK_CODE = "tk_code"
    const val KEY_TK_MESSAGE = "tk_message"
    const val KEY_TK_REQUEST_ID = "tk_request_id"
}
