/*
 * Builds one trace record whose properties take their time, SDK, device and app values once, in
 * declaration order, while the record is constructed, and turns the record into a JSON string for
 * logging. Every getter, setter and method first asks the shared companion director whether its
 * own index is redirected. If it is, the call goes through invocationDispatch instead of touching
 * the field or running the body. toJson serializes the record through GsonUtils and then lets the
 * caller's extras add keys to the result or replace them.
 */
package com.landaren.combo.trace

import com.torvinor.support.base.H
import com.torvinor.support.base.utils.DeviceUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

/**
 * One log record whose exposed fields are serialized by Gson and then merged with per-event
 * extras.
 */
internal class SingleDataEntity {

    companion object {
        /**
         * Shared by every instance. While it is null, each `director?.isRedirect(..) == true`
         * check is false, so every accessor and method uses its own field or body.
         */
        private var director: RuntimeDirector? = null
    }

    /**
     * Wall-clock time at construction, formatted at UTC+8.
     */
    @SerializedName("tk_time")
    @Expose
    var tkTime: String? = tkTimeDataFormat.format(Date())
        get() {
            // Index 0 belongs to this getter and 1 to the setter below. Each accessor and method
            // in the class has a distinct index from 0 to 16, so a director can replace any one of
            // them alone. A redirected getter returns whatever invocationDispatch gives back, cast
            // to the property type.
            return if (director?.isRedirect(0) == true) {
                director?.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as String?
            } else field
        }
        set(value) {
            // A redirected setter passes the new value to the director and leaves the backing
            // field as it was.
            if (director?.isRedirect(1) == true) {
                director?.invocationDispatch(1, this, value)
            } else field = value
        }

    /**
     * Epoch milliseconds taken from a separate Date call, so it may differ by a millisecond or so
     * from tkTime.
     */
    @SerializedName("tk_timestamp")
    @Expose
    var tkTimeStamp: Long? = Date().time
        get() {
            return if (director?.isRedirect(2) == true) {
                director?.invocationDispatch(
                    2,
                    this,
                    *ArrayHelper.EMPTY
                ) as Long?
            } else field
        }
        set(value) {
            if (director?.isRedirect(3) == true) {
                director?.invocationDispatch(3, this, value)
            } else field = value
        }

    /**
     * Read once when the record is built, so later changes to SDKInfo.clientType do not reach a
     * record that already exists.
     */
    @SerializedName("client_type")
    @Expose
    var clientType: String = SDKInfo.clientType.toString()
        get() {
            // A null result from the director for index 4 fails the cast to non-null String. The
            // same holds for the other non-null properties below.
            return if (director?.isRedirect(4) == true) {
                director?.invocationDispatch(
                    4,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else field
        }
        set(value) {
            if (director?.isRedirect(5) == true) {
                director?.invocationDispatch(5, this, value)
            } else field = value
        }

    @SerializedName("sys_version")
    @Expose
    var sysVersion: String = DeviceUtils.getDeviceVersion()
        get() {
            return if (director?.isRedirect(6) == true) {
                director?.invocationDispatch(
                    6,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else field
        }
        set(value) {
            if (director?.isRedirect(7) == true) {
                director?.invocationDispatch(7, this, value)
            } else field = value
        }

    /**
     * From here on the properties are read-only, so indices 8 through 14 each cover only a getter
     * and no setter.
     */
    @SerializedName("device_id")
    @Expose
    val deviceId: String = SDKInfo.deviceId()
        get() {
            return if (director?.isRedirect(8) == true) {
                director?.invocationDispatch(
                    8,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else field
        }

    /**
     * Falls back to an empty string when no fingerprint proxy instance exists or it returns null.
     */
    @SerializedName("device_fp")
    @Expose
    val deviceFp: String = DeviceFPProxy.getInstance()
        ?.obtain() ?: ""
        get() {
            // The empty-string fallback applies only at construction. A redirected getter returns
            // whatever the director supplies.
            return if (director?.isRedirect(9) == true) {
                director?.invocationDispatch(
                    9,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else field
        }

    @SerializedName("device_model")
    @Expose
    val deviceModel: String = DeviceUtils.getDeviceModel()
        get() {
            return if (director?.isRedirect(10) == true) {
                director?.invocationDispatch(
                    10,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else field
        }

    @SerializedName("device_name")
    @Expose
    val deviceName: String = DeviceUtils.getUserName(applicationContext)
        get() {
            return if (director?.isRedirect(11) == true) {
                director?.invocationDispatch(
                    11,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else field
        }

    @SerializedName("bundle_id")
    @Expose
    val bundleId: String = getPackageName()
        get() {
            return if (director?.isRedirect(12) == true) {
                director?.invocationDispatch(
                    12,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else field
        }

    /**
     * Parses the environment value as an integer; non-numeric text throws NumberFormatException
     * during construction.
     */
    @SerializedName("sdk_env")
    @Expose
    val sdkEnv: Int = H.env
        .toInt()
        get() {
            return if (director?.isRedirect(13) == true) {
                director?.invocationDispatch(
                    13,
                    this,
                    *ArrayHelper.EMPTY
                ) as Int
            } else field
        }

    @SerializedName("@timestamp")
    @Expose
    val timestamp: String = mTimestampDataFormat.format(Date())
        get() {
            return if (director?.isRedirect(14) == true) {
                director?.invocationDispatch(
                    14,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else field
        }


    /**
     * 将数据转换为 JSON 并添加 data 里的额外字段
     */
    @Throws(JSONException::class)
    fun toJson(data: Map<String, Any?>?): String {
        // When index 15 is redirected, the director produces the whole JSON string from this
        // record and data, and the serialization and merge below are skipped.
        return if (director?.isRedirect(15) == true) {
            director?.invocationDispatch(
                15,
                this,
                data
            ) as String
        } else {
            // Gson output of the exposed fields becomes the base object that extras are added to.
            val res = JSONObject(
                GsonUtils.toString(
                    this
                )
            )
            // Extras are applied after the base fields, so a matching key overwrites it; null
            // values are skipped by putOpt, and a null map adds nothing.
            data?.entries?.forEach {
                res.putOpt(it.key, it.value)
            }
            res.toString()
        }
    }

    /**
     * Also reads applicationContext and fails the same way if it is unset.
     */
    private fun getPackageName(): String {
        // Index 16 lets even this private helper be replaced. Its result feeds bundleId while the
        // record is constructed.
        return if (director?.isRedirect(16) == true) {
            director?.invocationDispatch(
                16,
                this,
                *ArrayHelper.EMPTY
            ) as String
        } else
            applicationContext.applicationInfo.packageName
    }
}
