/*
 * Adds three OAID-kit identifiers, keyed oaid, vaid and aaid, after the inherited common
 * parameters.
 */
package com.landaren.platform.sdk.devicefp.cn

import com.landaren.platform.oaidkit.OAIDInitializer
import com.landaren.platform.sdk.devicefp.CommonRequiredParams

internal object CnRequiredParams: CommonRequiredParams() {
    override fun initParams() {
        super.initParams()
        // Each value is a lambda, so the identifier is read from OAIDInitializer only when the
        // entry is invoked.
        params["oaid"] = { OAIDInitializer.getOAID() }
        params["vaid"] = { OAIDInitializer.getVAID() }
        params["aaid"] = { OAIDInitializer.getAAID() }
    }
}
