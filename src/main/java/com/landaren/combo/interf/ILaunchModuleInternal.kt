/*
 * Declares the auto-test switch and mocking hooks, plus the headset permission and consent banner
 * requests.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

interface ILaunchModuleInternal : IComboModuleInterfaceRoot {

    fun isGlobalAutoTest(): Boolean

    fun needMockFunction(invokeFuncName: String): Boolean

    fun setGlobalAutoTest(params: String?)

    fun headSetBluetoothPermissionOpen(params: String?): Boolean

    fun requestHeadSetPermission(callback: IInvokeCallback)

    fun showConsentBanner(level: String, callback: IInvokeCallback)

    /**
     * A call with only a function name gets index -1 and isInvokeReturn true.
     */
    fun mockFunctionDueAutoTest(
        invokeFuncName: String,
        index: Int = -1,
        isInvokeReturn: Boolean = true
    ): String
}
