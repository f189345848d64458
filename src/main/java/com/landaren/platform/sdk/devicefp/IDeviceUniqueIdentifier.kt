package com.landaren.platform.sdk.devicefp

import android.content.Context

/**
 * Public entry point for obtaining and watching the device fingerprint.
 */
interface IDeviceUniqueIdentifier {

    /**
     * Init.
     *
     * @param context
     */
    fun init(context: Context)

    /**
     * Obtain.
     */
    fun obtain(): String

    /**
     * Register fingerprint change listener.
     *
     * @param listener
     */
    fun registerFingerprintChangeListener(listener: IFingerprintChangedListener)

    /**
     * Unregister fingerprint change listener.
     *
     * @param listener
     */
    fun unregisterFingerprintChangeListener(listener: IFingerprintChangedListener)

    /**
     * Generate with config.
     *
     * @param config
     */
    fun generateWithConfig(
        config: Config
    )

    /**
     * Sets logger.
     *
     * @param logger
     */
    fun setLogger(logger: IDeviceFingerLogger?)
}
