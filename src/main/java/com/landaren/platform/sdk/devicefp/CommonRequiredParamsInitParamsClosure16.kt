/*
 * Reports the Build.VERSION.CODENAME string and ignores the given context entirely.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.os.Build

internal object CommonRequiredParamsInitParamsClosure16 :(Context)->String{
    override fun invoke(it: Context): String = Build.VERSION.CODENAME
}
