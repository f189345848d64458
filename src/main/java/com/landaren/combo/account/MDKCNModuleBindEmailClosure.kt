/*
 * Forwards the web email-binding result message, even if null, unchanged to the account module's
 * result callback.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaren.combo.interf.IAccountModule

internal class MDKCNModuleBindEmailClosure(
    private val callback: IAccountModule.IResultCallback
) : WebBindCallback {

    override fun onResult(msg: String?) {
        callback.onResult(msg)
    }
}
