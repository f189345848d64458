package com.landaren.platform.sdk.devicefp.os

import com.landaren.platform.sdk.devicefp.AbstractDeviceUniqueIdentifier
import com.landaren.platform.sdk.devicefp.CommonRequiredParams
import com.landaren.platform.sdk.devicefp.IHostProvider

/**
 * The overseas twin of DeviceUniqueIdentifierCN: no OAID, the overseas hosts, and the source
 * device id sent as hoyolab_device_id (type "os"); generateWithConfig is the shared one.
 */
object DeviceUniqueIdentifierOS : AbstractDeviceUniqueIdentifier() {
    override val requiredParams: CommonRequiredParams = OsRequiredParams
    override val hostProvider: IHostProvider = OsNetHost
    override val uniqueIdentifierType = "os"
}

internal object OsRequiredParams : CommonRequiredParams()
