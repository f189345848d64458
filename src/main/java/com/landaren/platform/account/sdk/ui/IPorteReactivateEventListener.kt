/*
 * Callbacks for a custom reactivate view; onConfirm supplies a closeAction that takes a success
 * flag.
 */
package com.landaren.platform.account.sdk.ui

interface IPorteReactivateEventListener {

    fun onConfirm(closeAction: (success: Boolean) -> Unit)

    fun onCancel()

}
