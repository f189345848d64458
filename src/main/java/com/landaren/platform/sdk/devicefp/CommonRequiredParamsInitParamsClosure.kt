/*
 * Supplies the Android ID by reading the ANDROID_ID key through the given context's content
 * resolver.
 */
package com.landaren.platform.sdk.devicefp

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 *
 * Calculate AndroidId by ContentResolver
 *
 */
internal object CommonRequiredParamsInitParamsClosure : (Context) -> String  {
    /**
     * The lint warning about hardware identifiers is silenced for this lookup.
     */
    @SuppressLint("HardwareIds")
    override fun invoke(context: Context): String = Settings.System.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )
}
