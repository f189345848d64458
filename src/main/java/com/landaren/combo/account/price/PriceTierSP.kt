/*
 * Caches price tier lists in a private SharedPreferences file as JSON text, one entry per country
 * and currency pair. savePriceTier serializes the entity and writes it, and getPriceTier reads the
 * same key back and deserializes it.
 */
package com.landaren.combo.account.price

import android.content.Context
import android.content.SharedPreferences

import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.utils.JSONHelper

object PriceTierSP {
    const val PRICE_TIER_SP_NAME = "combo_plat_ptsp"

    fun savePriceTier(country: String, currency: String, entity: PlatformApiServer.PriceTierListV2Entity) {
        val str = JSONHelper.toJSONString(entity)
        with(openSharePreference(ComboApplication.getContext())) {
            // Saving again for the same country and currency replaces the earlier entry, and
            // getPriceTier must build the identical key.
            val key = "MIHOYOSDK_LPT_${country}_${currency}"
            edit().putString(key, str).apply()
        }
    }

    fun getPriceTier(country: String, currency: String): PlatformApiServer.PriceTierListV2Entity? {
        with(openSharePreference(ComboApplication.getContext())) {
            val key = "MIHOYOSDK_LPT_${country}_${currency}"
            // A missing entry reads as an empty string, which is still passed to JSONHelper.
            val str = getString(key, "") ?: ""
            return JSONHelper.fromJSON(str, PlatformApiServer.PriceTierListV2Entity::class.java)
        }
    }

    private fun openSharePreference(context: Context): SharedPreferences {
        return context.getSharedPreferences(PRICE_TIER_SP_NAME, Context.MODE_PRIVATE)
    }
}
