/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.landaren.platform.sdk.devicefp

object SDKConstant {
    const val SDK_VERSION: String = "1.5.1"
}
