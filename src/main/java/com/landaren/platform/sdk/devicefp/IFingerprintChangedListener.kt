package com.landaren.platform.sdk.devicefp

interface IFingerprintChangedListener {
    /**
     * On device fingerprint change.
     *
     * @param deviceFingerprint
     */
    fun onDeviceFingerprintChange(deviceFingerprint: String)
}
