/*
 * Reports Build.TIME, a Long, as a decimal string, ignoring the context.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.os.Build

internal object CommonRequiredParamsInitParamsClosure20 :(Context)->String{
    override fun invoke(it: Context): String = Build.TIME.toString()
}
