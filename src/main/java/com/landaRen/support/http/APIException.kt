package com.landaRen.support.http

/**
 * A reply the server gave with a failure code; describe is its message for the user.
 */
class APIException(val code: Int, val describe: String?) : RuntimeException(describe)
