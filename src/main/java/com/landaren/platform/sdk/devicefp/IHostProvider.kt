/*
 * Contract exposing a settable environment and a host string getter.
 */
package com.landaren.platform.sdk.devicefp

interface IHostProvider {
    /**
     * env
     */
    var env: Env?

    /**
     * host
     */
    fun getHost(): String
}
