/*
 * Reports the current network type and the device MAC address as strings. getNetworkType needs the
 * network-state permission, inspects each known network's transports and maps the active
 * connection's cellular subtype to a generation label, falling back to "other". getLocalMacAddress
 * picks a strategy by API level. Before 23 it asks WifiManager after a permission check. From 23
 * on it tries the wlan0 interface through NetworkInterface, then NetworkInterface.getByName, then
 * a shell read of the wlan0 sysfs file, with the eth0 file as the last resort.
 */
package com.landaren.aerial.core.param.util

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.landaren.aerial.core.utils.LogUtil
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.NetworkInterface
import java.util.Locale

object NetworkParamUtil {

    private const val TAG = "NetworkParamUtil"

    /**
     * Returns null only when the permission is missing; every other failure, including a missing
     * ConnectivityManager or a thrown exception, gives "other".
     */
    fun getNetworkType(context: Context): String? {
        // 1.check permission
        val hasPermission = CommonUtil.allPermissionsGranted(context, listOf("android.permission.ACCESS_NETWORK_STATE"))
        if (!hasPermission) {
            return null
        }

        // 2.select network type
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "other"
        try {
            val networkInfo = connectivityManager.activeNetworkInfo
            val networks = connectivityManager.allNetworks
            var checkedNetwork = "other"
            // Without a connected active network, the loop is skipped and "other" is returned.
            if (networkInfo != null && networkInfo.isConnected) {
                for (network in networks) {
                    val capabilities = connectivityManager.getNetworkCapabilities(network)
                        ?: continue
                    // The first network with a WiFi transport ends the scan as "WiFi", but a
                    // cellular network checked earlier ends it first if its subtype is recognized.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        checkedNetwork = "WiFi"
                        break
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        // The subtype comes from the active NetworkInfo, not from this network, so
                        // every cellular network maps to the same generation.
                        when (networkInfo.subtype) {
                            TelephonyManager.NETWORK_TYPE_1xRTT,
                            TelephonyManager.NETWORK_TYPE_CDMA,
                            TelephonyManager.NETWORK_TYPE_EDGE,
                            TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_IDEN,
                            TelephonyManager.NETWORK_TYPE_GSM,
                            -> {
                                // 2G data
                                checkedNetwork = "2G"
                                break
                            }
                            TelephonyManager.NETWORK_TYPE_EHRPD,
                            TelephonyManager.NETWORK_TYPE_EVDO_0,
                            TelephonyManager.NETWORK_TYPE_EVDO_A,
                            TelephonyManager.NETWORK_TYPE_EVDO_B,
                            TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSPA,
                            TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_HSUPA,
                            TelephonyManager.NETWORK_TYPE_UMTS,
                            TelephonyManager.NETWORK_TYPE_TD_SCDMA,
                            -> {
                                // 3G data
                                checkedNetwork = "3G"
                                break
                            }
                            TelephonyManager.NETWORK_TYPE_LTE,
                            TelephonyManager.NETWORK_TYPE_IWLAN,
                            19, // LTE carrier aggregation
                            -> {
                                // 4G data
                                checkedNetwork = "4G"
                                break
                            }
                            TelephonyManager.NETWORK_TYPE_NR -> {
                                // 5G data
                                checkedNetwork = "5G"
                                break
                            }
                            else -> {
                                // An unrecognized subtype does not break, so later networks are
                                // still checked and a WiFi one can still replace this value.
                                checkedNetwork = "other"
                            }
                        }
                    }
                }
            }
            return checkedNetwork
        } catch (e: Exception) {
            // 获取网络状态为非关键逻辑
            LogUtil.e("getNetworkType failed, msg=${e.message}")
        }
        return "other"
    }

    fun getLocalMacAddress(context: Context): String? {
        var macAdr: String? = null
        // The two branches cover every API level: below 23 uses WifiManager, and 23 and above
        // reads interface addresses directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAdr = getLocalMacAddressBelowAndroid6(context)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            macAdr = getLocalMacAddressForAndroid6()
        }
        return macAdr
    }

    private fun getLocalMacAddressBelowAndroid6(context: Context): String? {
        try {
            val checkPermissions = listOf(
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                "android.permission.LOCAL_MAC_ADDRESS"
            )
            val hasPermissions = CommonUtil.allPermissionsGranted(context, checkPermissions)
            // All three permissions must be granted; otherwise a warning is logged and null is
            // returned, as it is for any exception.
            if (hasPermissions) {
                val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                return wifiMgr?.connectionInfo?.macAddress
            } else {
                Log.w("reyunsdk", "!!!MISSING permissions [$checkPermissions]")
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    private fun getLocalMacAddressForAndroid6(): String? {
        var macSerial = getMacAddress1()
        // Null and empty both count as a miss, so the next lookup runs. getMacAddress2 goes last
        // and returns an empty string rather than null when it also fails.
        if (macSerial == null || macSerial.isEmpty()) {
            macSerial = getMacAddress3()
            if (macSerial == null || macSerial.isEmpty()) {
                macSerial = getMacAddress2()
            }
        }
        return macSerial
    }

    /**
     * Android 6.0
     */
    private fun getMacAddress1(): String? {
        var wlan0MAC: String? = null
        try {
            val all: List<NetworkInterface> = NetworkInterface.getNetworkInterfaces()?.toList() ?: listOf()
            for (nif in all) {
                // Only the interface named wlan0, in any letter case, is used; if it has no
                // hardware address the method returns null at once without checking further
                // interfaces.
                if (!nif.getName().equals("wlan0", ignoreCase = true)) continue
                val macBytes = nif.getHardwareAddress() ?: return null
                val mac = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0A and FF
                    // give "0A:FF:"; the trailing colon is removed below.
                    mac.append(String.format("%02X:", b))
                }
                if (mac.isNotEmpty()) {
                    mac.deleteCharAt(mac.length - 1)
                }
                return mac.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "getMacAddress1 failed for exception: ${e.message}")
        }
        return wlan0MAC
    }

    /**
     * Android 6.0
     */
    private fun getMacAddress2(): String {
        var result = ""
        try {
            // shell命令
            val process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address")
            val ir = LineNumberReader(InputStreamReader(process.inputStream))
            // Reads only the first line of the command's output, then destroys the process in
            // finally whether or not reading succeeded.
            val mac = try {
                ir.use { it.readLine() }
            } finally {
                process.destroy()
            }
            // Trims whitespace and control characters (anything up to a space); a null line
            // becomes an empty string, which triggers the eth0 fallback.
            result = mac?.trim { it <= ' ' } ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (result.isEmpty()) {
            try {
                val mac = CommonUtil.loadFileAsString("/sys/class/net/eth0/address").uppercase(Locale.getDefault())
                // Keeps the first 17 characters, the length of six two-digit hex pairs joined by
                // five colons, dropping any trailing newline. A shorter file makes substring
                // throw, which is logged and leaves the result empty.
                result = mac.substring(0, 17)
            } catch (e: Exception) {
                Log.w(TAG, "getMacAddress2 failed for ${e.message}")
            }
        }
        return result
    }

    /**
     * Android 6.0
     */
    private fun getMacAddress3(): String? {
        var mac: String? = null
        try {
            val netByWlan0 = NetworkInterface.getByName("wlan0")
            netByWlan0?.let {
                val macBytes = netByWlan0.hardwareAddress
                macBytes?.let {
                    // joinToString puts colons only between bytes, so unlike getMacAddress1 there
                    // is no trailing separator to remove.
                    mac = macBytes.joinToString(":") { b -> String.format("%02X", b) }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "getMacAddress3 failed for ${e.message}")
        }
        return mac
    }
}
