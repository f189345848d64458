/*
 * Provides the China variant of the device identifier, with CN parameters, the CN host provider
 * and OAID-kit events forwarded to the logger. The init overload chosen decides whether OAID
 * initialization runs first. generateWithConfig then either starts OAID init at once and generates
 * the fingerprint 500 ms later, or generates at once.
 */
package com.landaren.platform.sdk.devicefp.cn

import android.content.Context
import com.landaren.platform.oaidkit.OAIDInitializer
import com.landaren.platform.oaidkit.OAIDInitEvent
import com.landaren.platform.oaidkit.interf.IOAIDInitListener
import com.landaren.platform.sdk.devicefp.AbstractDeviceUniqueIdentifier
import com.landaren.platform.sdk.devicefp.CommonRequiredParams
import com.landaren.platform.sdk.devicefp.Config
import com.landaren.platform.sdk.devicefp.DeviceFingerprintSharedPreferences
import com.landaren.platform.sdk.devicefp.IDeviceFingerLogger
import com.landaren.platform.sdk.devicefp.IHostProvider
import com.landaren.platform.sdk.devicefp.NetEngine
import java.util.Timer
import java.util.TimerTask

object DeviceUniqueIdentifierCN: AbstractDeviceUniqueIdentifier() {
    /**
     * Set by both init overloads before super.init, then read by generateWithConfig to choose the
     * timing path.
     */
    private var relyOAIDSdk: Boolean = false
    override val requiredParams: CommonRequiredParams = CnRequiredParams
    override val uniqueIdentifierType = "cn"
    override val hostProvider: IHostProvider = CnNetHost
    /**
     * Stays null until setLogger runs, so OAID events are forwarded only if a logger was set
     * before generation.
     */
    internal var oaidListener: IOAIDInitListener? = null
    override fun setLogger(logger: IDeviceFingerLogger?) {
        super.setLogger(logger)
        oaidListener = object : IOAIDInitListener {
            override fun onEvent(event: OAIDInitEvent, result: String, msg: String) {
                logger?.log("oaid_$event", result, msg)
            }
        }
    }

    fun init(context: Context, relyOAIDSdk: Boolean) {
        this.relyOAIDSdk = relyOAIDSdk
        super.init(context)
    }

    @Deprecated("please use init(context: Context, relyOAIDSdk: Boolean)")
    override fun init(context: Context) {
        // The deprecated overload always turns off reliance on OAID.
        this.relyOAIDSdk = false
        super.init(context)
    }

    override fun generateWithConfig(config: Config) {
        this.config = config
        // The environment goes to both the host provider and NetEngine before any task is
        // scheduled.
        hostProvider.env = config.env
        NetEngine.setEnv(config.env)
        if (relyOAIDSdk) {
            // Each Timer has its own thread, and cancelling inside run ends it after this single
            // run.
            val oaidTimer = Timer()
            oaidTimer.schedule(object : TimerTask() {
                override fun run() {
                    // With a null context, OAID init is skipped but the timer is still cancelled.
                    context?.run {
                        OAIDInitializer.initOAID(this, oaidListener)
                    }
                    oaidTimer.cancel()
                }
            }, 0)

            // Delay fingerprint generation so the OAID fetch gets a head start
            val delayedTimer = Timer()
            // This runs on a separate timer and does not wait for initOAID to finish, so 500 ms is
            // a head start, not a guarantee.
            delayedTimer.schedule(object : TimerTask() {
                override fun run() {
                    generateFingerprint(config)
                    delayedTimer.cancel()
                }
            }, 500)
        } else {
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    generateFingerprint(config)
                    timer.cancel()
                }
            }, 0)
        }
    }

    /**
     * Resets both the cached OAID-kit state and the stored fingerprint preferences.
     */
    fun clearSharePreference(context: Context) {
        OAIDInitializer.clear()
        DeviceFingerprintSharedPreferences.clear(context)
    }
}
