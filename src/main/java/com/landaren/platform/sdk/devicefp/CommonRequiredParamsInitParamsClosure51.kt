/*
 * Reports the constant FingerprintService.PACKAGE_SDK_VERSION, whatever context is passed in.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context

internal object CommonRequiredParamsInitParamsClosure51 : (Context) -> String {
    override fun invoke(it: Context): String = FingerprintService.PACKAGE_SDK_VERSION
}
