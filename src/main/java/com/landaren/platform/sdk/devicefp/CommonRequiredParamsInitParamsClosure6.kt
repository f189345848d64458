/*
 * Reports the Build.CPU_ABI string and ignores the given context entirely.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.os.Build

internal object CommonRequiredParamsInitParamsClosure6 : (Context) -> String {
    override fun invoke(it: Context): String = Build.CPU_ABI
}
