/*
 * Shows non-empty text through the toast handler registered on PorteCustomUIHelper, using the
 * stored application context; without a context or handler, nothing is shown.
 */
package com.landaren.platform.account.sdk.utils

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper

object ToastUtils {

    fun show(text: String) {
        PorteInfo.applicationContext?.let {
            if(text.isEmpty()){
                return
            }
            PorteCustomUIHelper.toastHandler?.invoke(it, text)
        }
    }
}
