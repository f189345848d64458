// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): its pay and module reports,
// written to the log.
package com.landaRen.sdk.platform.module.kibana

import android.util.Log

object MDKKibanaReport {

    fun payModuleKibanaReport(name: String, data: Map<String, Any?>, code: Int) {
        Log.i("MDKKibanaReport", "$name code=$code $data")
    }

    fun report(module: String, function: String, code: Int, msg: String?, data: Map<String, Any?>?) {
        Log.i("MDKKibanaReport", "$module.$function code=$code msg=$msg $data")
    }
}
