/*
 * Integer result codes: zero for success, negative values for a missing method or an unknown
 * error.
 */
package com.landaren.combo.channel.plugin

object ResultCode {
    const val SUCCESS = 0
    const val NO_SUCH_METHOD = -10
    const val UNKNOWN = -11
}
