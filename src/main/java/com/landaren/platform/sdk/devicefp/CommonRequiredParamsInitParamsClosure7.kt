/*
 * Reports the Build.DEVICE string and ignores the given context entirely.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.os.Build

internal object CommonRequiredParamsInitParamsClosure7 : (Context) -> String {
    override fun invoke(it: Context): String = Build.DEVICE
}
