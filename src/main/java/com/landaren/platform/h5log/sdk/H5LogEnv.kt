/*
 * Lists four log environments, each with an integer value from 0 to 3.
 */
package com.landaren.platform.h5log.sdk

enum class H5LogEnv(val value: Int) {
    PRODUCT_CN(0),

    DEV_CN(1),

    PRODUCT_OS(2),

    DEV_OS(3)
}
