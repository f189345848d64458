package com.landaren.astrolabe.shenhe

/**
 *   desc   : signature enum class
 */
enum class Signature(val value: Int) {

    /**
     * value is the numeric code for the signature algorithm.
     */
    HMACSHA1(0)

}
