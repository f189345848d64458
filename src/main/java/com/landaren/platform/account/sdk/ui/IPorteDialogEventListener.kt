/*
 * Callbacks a custom dialog fires for its positive and negative buttons.
 */
package com.landaren.platform.account.sdk.ui

interface IPorteDialogEventListener {

    fun onPositiveButtonClick()

    fun onNegativeButtonClick()

}
