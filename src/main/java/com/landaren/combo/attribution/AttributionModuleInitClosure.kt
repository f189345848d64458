/*
 * Function object that forwards each message map unchanged to the Kibana data report singleton.
 */
package com.landaren.combo.attribution

import com.landaren.combo.trace.KibanaDataReport

object AttributionModuleInitClosure: (Map<String, String>) -> Unit {
    override fun invoke(msg: Map<String, String>) {
        KibanaDataReport.getInstance().report(msg)
    }
}
