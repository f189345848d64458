/*
 * Sends each Elekto event to the Kibana data report, with the lowercased event name under
 * "patch_event" and its detail under "detail".
 */
package com.torvinor.hotfix

import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.event.ElektoEvent

internal object HotfixReporter {

    // region var define

    const val DETAIL_KEY = "detail"
    const val EVENT_KEY = "patch_event"

    // endregion

    @JvmStatic
    fun reportHotfixEvent(event: ElektoEvent, detail: String) {
        KibanaDataReport.getInstance().report(mapOf(
            EVENT_KEY to event.name.lowercase(),
            DETAIL_KEY to detail
        ))
    }

}
