/*
 * Exception carrying a numeric code, with the description as its message.
 */
package com.landaRen.support.http

class CloudGameException(val code: Int, val describe: String) : RuntimeException(describe) {
    fun isTokenInvalidWhenPay():Boolean{
        return code == 115
    }
}
