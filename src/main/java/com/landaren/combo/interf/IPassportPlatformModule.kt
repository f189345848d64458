/*
 * Declares passport platform checks and QR-code login: confirming, cancelling and polling a login
 * by URL, with results delivered through the imported account SDK callbacks.
 */
package com.landaren.combo.interf

import android.app.Activity

import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.callback.IQRLoginCallback

interface IPassportPlatformModule : IComboModuleInterfaceRoot, IGameLifecycle {

    fun isEnabled(): Boolean

    fun passportAppId(): String

    fun getPortePlatformVersion(): String

    fun isNewQRCode(url: String): Boolean

    /**
     * Needs an Activity and extParam, unlike cancel and fetch, which work from the URL alone.
     */
    fun confirmQRLogin(
        activity: Activity,
        url: String,
        extParam: String,
        callback: IQRLoginCallback
    )

    fun cancelQRLogin(url: String)

    fun fetchQRStatus(url: String, callback: IFetchQRStatusCallback)
}
