/*
 * Maps the env stored by generateWithConfig to the fingerprint requests' base URL, read afresh on
 * every getHost call.
 */
package com.landaren.platform.sdk.devicefp.os

import android.util.Log
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.platform.sdk.devicefp.IHostProvider

/**
 * The overseas twin of CnNetHost: the _OS envs pick the overseas fingerprint hosts.
 */
object OsNetHost : IHostProvider {
    private const val LOG_TAG = "OsNetHostLog"
    private const val DEV_HOST = "https://dev-fp-api-os.example"
    private const val PTS_HOST = "https://pts-fp-api-os.example"
    private const val PRE_HOST = "https://pre-fp-api-os.example"
    private const val RELEASE_HOST = "https://fp-api-os.example"

    /**
     * Before any config is applied, requests go to the dev host.
     */
    override var env: Env? = Env.DEV_OS

    override fun getHost(): String = when (env) {
        Env.DEV_OS -> DEV_HOST
        Env.PTS_OS -> PTS_HOST
        Env.PRE_OS -> PRE_HOST
        Env.RELEASE_OS -> RELEASE_HOST
        else -> {
            Log.e(LOG_TAG, "Unrecognised env: ${env?.name}, use dev instead")
            DEV_HOST
        }
    }
}
