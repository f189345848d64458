package com.landaren.combo.trace

/**
 * The h5log entry the platform-side modules (OAID) report through: KibanaDataReport under a short
 * name.
 */
object H5LogProxy {

    fun recordEvent(data: Map<String, Any?>) {
        KibanaDataReport.getInstance().report(data)
    }

    fun alarm(tkCode: Int, tkMessage: String, extraData: Map<String, Any?>?) {
        KibanaDataReport.getInstance().alarm(tkCode, tkMessage, extraData)
    }
}
