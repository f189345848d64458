/*
 * Shows the notice element's text as a toast each time the event fires. It has no lifecycle
 * presenter, and close does nothing, so the toast is left to expire by itself.
 */
package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.support.ToastUtils

class CommonUIManagerRegisterToastUIEventUiEventClosure(name: String, manager: IElementsManager) :
    AbstractComboUIEvent<IUILifecycle>(name, manager) {

    override fun getLifecyclePresenter(): IUILifecycle {
        return IUILifecycle.NONE
    }

    override fun show() {
        ToastUtils.show(
            findElementById(
                "Common.Toast.Notice"
            ).text
        )
    }

    override fun close() {
        // do nothing
    }
}
