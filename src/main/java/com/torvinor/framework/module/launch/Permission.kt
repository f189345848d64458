/*
 * Constants for the request-code bounds and four permission result states numbered 0 to 3.
 */
package com.torvinor.framework.module.launch

object Permission {
    const val BASE_REQUEST_CODE = 1000
    const val TOP_REQUEST_CODE = 2000

    const val STATE_AGREE = 0
    const val STATE_REFUSE = 1
    const val STATE_REFUSE_NOT_SHOW = 2
    const val STATE_NOT_DECLARE = 3
}
