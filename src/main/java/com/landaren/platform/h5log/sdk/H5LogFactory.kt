/*
 * Returns the report module for an alias by delegating to H5LogReport.getInstance.
 */
package com.landaren.platform.h5log.sdk

object H5LogFactory {
    @JvmStatic
    fun getInstance(alias: String): IH5LogReportModule {
        return H5LogReport.getInstance(alias)
    }
}
