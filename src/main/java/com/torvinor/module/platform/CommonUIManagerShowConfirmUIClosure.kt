/*
 * Passes the back key on the confirm dialog straight to the given confirm action.
 */
package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.DefaultActivityLikeListener

class CommonUIManagerShowConfirmUIClosure(private val action: CommonUIManager.IConfirmAction) : DefaultActivityLikeListener() {
    override fun onBackPressed() {
        action.onBackPressed()
    }
}
