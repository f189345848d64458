/*
 * Trace event with fixed id 1034 and name "get_oaid", carrying the caller's stage.
 */
package com.landaren.combo.tracer

class SDKInitEvent(stage: Int) : ComboTraceEvent(
    1034,
    "get_oaid",
    -1,
    stage
) {
    companion object {
        const val COMBO_SDK_INIT = 1
        const val BOX_REQUEST = 3
        const val BOX_RESULT= 4
    }
}
