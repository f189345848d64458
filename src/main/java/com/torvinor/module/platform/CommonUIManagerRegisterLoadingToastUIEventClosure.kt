/*
 * Listens for the back key while the loading toast is shown and closes that toast through the
 * replaceable UI manager.
 */
package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class CommonUIManagerRegisterLoadingToastUIEventClosure : DefaultActivityLikeListener() {
    override fun onBackPressed() {
        ReplaceableUIManager.closeToastWithLoading()
    }
}
