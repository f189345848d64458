/*
 * Reports the Build.SERIAL string and ignores the given context entirely.
 */
package com.landaren.platform.sdk.devicefp

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

internal object CommonRequiredParamsInitParamsClosure2 :(Context)->String{
    /**
     * The lint warning about hardware identifiers is silenced here.
     */
    @SuppressLint("HardwareIds")
    override fun invoke(it: Context): String = Build.SERIAL
}
