/*
 * Gson model of the device fields sent with each stored event; every field is marked @Expose and
 * named by @SerializedName, so the Kotlin names never reach the wire.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The device part of a stored event: filled when the event is recorded (ReportHandler) and
 * refreshed with the current device before upload (ReportWorker); sizes in MB.
 */
class DeviceInfo {
    @Expose
    @SerializedName("ip")
    var ip: String = ""

    @Expose
    @SerializedName("device_id")
    var deviceId: String = ""

    @Expose
    @SerializedName("device_name")
    var deviceName: String = ""

    @Expose
    @SerializedName("device_model")
    var deviceModel: String = ""

    @Expose
    @SerializedName("bundle_id")
    var bundleId: String = ""

    @Expose
    @SerializedName("os")
    var os: String = ""

    @Expose
    @SerializedName("plat")
    var plat: String = ""

    @Expose
    @SerializedName("register_cps")
    var registerCps: String = ""

    @Expose
    @SerializedName("current_cps")
    var currentCps: String = ""

    /**
     * Ints and Longs start at 0 and Strings empty, so a value never filled is serialized as 0 or
     * an empty string, not null.
     */
    @Expose
    @SerializedName("channel_subid")
    var channelSubid: Int = 0

    @Expose
    @SerializedName("ram_remaining")
    var ramRemaining: Long = 0

    @Expose
    @SerializedName("ram_capacity")
    var ramCapacity: Long = 0

    @Expose
    @SerializedName("isp")
    var isp: String = ""

    @Expose
    @SerializedName("network_type")
    var networkType: String = ""

    @Expose
    @SerializedName("device_fp")
    var deviceFp: String = ""

    @Expose
    @SerializedName("device_sci_x")
    var deviceSciX: Int = 0

    @Expose
    @SerializedName("device_sci_y")
    var deviceSciY: Int = 0

    @Expose
    @SerializedName("processor_count")
    var processorCount: Int = 0

    @Expose
    @SerializedName("processor_type")
    var processorType: String = ""
}
