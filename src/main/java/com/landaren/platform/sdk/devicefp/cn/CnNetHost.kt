/*
 * Maps the current env to one of four fixed API base URLs, and falls back to the dev URL with an
 * error log when env is null or any other value.
 */
package com.landaren.platform.sdk.devicefp.cn

import android.util.Log
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.platform.sdk.devicefp.IHostProvider

object CnNetHost: IHostProvider {
    private const val LOG_TAG = "CnNetHostLog"
    private const val DEV_HOST = "https://dev-fp-api.example"
    private const val PTS_HOST = "https://pts-fp-api.example"
    private const val PRE_HOST = "https://pre-fp-api.example"
    private const val RELEASE_HOST = "https://fp-api.example"

    /**
     * Defaults to DEV, so the dev host is served until an env is assigned.
     */
    override var env: Env? = Env.DEV

    /**
     * Reads env on every call, so assigning env later changes the host that later calls return.
     */
    override fun getHost(): String = when (env) {
            Env.DEV -> DEV_HOST
            Env.PTS -> PTS_HOST
            Env.PRE -> PRE_HOST
            Env.RELEASE -> RELEASE_HOST
            else -> {
                // When env is null, this branch logs the name as "null".
                Log.e(LOG_TAG, "Unrecognised env: ${env?.name}, use dev instead")
                DEV_HOST
            }
        }
}
