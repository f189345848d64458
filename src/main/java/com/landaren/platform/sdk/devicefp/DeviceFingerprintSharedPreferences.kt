/*
 * Creates and persists device identifiers in one private SharedPreferences file. It can make a
 * JSON seed holding a random UUID and the current time, and purely numeric random IDs of two
 * lengths. It stores the seed and a fingerprint string under separate keys. Every read and write
 * goes through openSharePreference, so all methods share the same file, and clear wipes both keys
 * at once.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.content.SharedPreferences
import java.util.Random
import java.util.UUID
import org.json.JSONObject

object DeviceFingerprintSharedPreferences {
    /**
     * Produces {"seedId": <uuid>, "seedTime": <millis>}, with the time stored as a JSON string
     * rather than a number.
     */
    fun newSeedId(): String {
        val json = JSONObject()
        json.put("seedId", UUID.randomUUID().toString())
        json.put("seedTime", System.currentTimeMillis().toString())
        return json.toString()
    }

    /**
     * Ten decimal digits whose first digit is 1–9, so the ID never starts with zero.
     */
    fun newDefaultDeviceId(): String {
        return random(10)
    }

    /**
     * Eleven digits, one more than the default ID, so the two kinds differ by length.
     */
    fun newErrorDeviceId(): String {
        return random(11)
    }

    fun saveSeedId(context: Context, id: String) {
        // apply writes to disk in the background; a getSeedId right afterwards already sees the
        // new value in memory.
        openSharePreference(context).edit().putString("seed", id).apply()
    }

    fun getSeedId(context: Context): String? {
        return openSharePreference(context).getString("seed", null)
    }

    fun saveDeviceFingerprint(context: Context, fingerprint: String) {
        openSharePreference(context).edit().putString("fp", fingerprint).apply()
    }

    fun getDeviceFingerprint(context: Context): String? {
        return openSharePreference(context).getString("fp", null)
    }

    fun clear(context: Context) {
        // commit, unlike the apply used by the savers, blocks until the file is written.
        openSharePreference(context).edit().clear().commit()
    }

    /**
     * Open the device fingerprint shared preferences
     *
     * @param context the context
     * @return the shared preferences
     */
    private fun openSharePreference(context: Context): SharedPreferences {
        return context.getSharedPreferences("combo_device_fingerprint", Context.MODE_PRIVATE)
    }

    /**
     * Returns exactly length digits: the first from nextInt(9)+1 (1..9), then length-1 from
     * nextInt(10) (0..9). For length 3, draws 6, 0, 4 give "704".
     */
    private fun random(length: Int): String {
        if (length < 2) {
            throw RuntimeException("length cannot less than 2")
        }
        val random = Random()
        val sb = StringBuilder((random.nextInt(9) + 1).toString())
        for (i in 0 until length - 1) {
            sb.append(random.nextInt(10))
        }
        return sb.toString()
    }
}
