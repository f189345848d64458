/*
 * Sends the back key on the checkbox alert to the wrapped action, which also interrupts the UI
 * stack.
 */
package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.DefaultActivityLikeListener

class CommonUIManagerShowAlertWithCheckBoxUIClosure(private val action: CommonUIManagerShowAlertWithCheckBoxUIActionClosure) : DefaultActivityLikeListener() {
    override fun onBackPressed() {
        action.onBackPressed()
    }
}
