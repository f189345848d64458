/*
 * Outcome callbacks for a verification flow, each receiving an action type and a duration string.
 */
package com.landaren.platform.account.sdk.ui

interface IPorteGeeVerifyEventListener {

    fun onSuccess(actionType: String, duration: String)

    fun onFailed(actionType: String, duration: String)

    fun onCancel(actionType: String, duration: String)

}
