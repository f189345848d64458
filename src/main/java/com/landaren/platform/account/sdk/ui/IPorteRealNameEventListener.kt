/*
 * Callbacks for an external real-name dialog: cancel, or submit name and identity with an optional
 * result callback.
 */
package com.landaren.platform.account.sdk.ui

import com.landaren.platform.account.sdk.callback.ICommonCallback

// 开放给外部 二次登录实名的对话框交互监听
interface IPorteRealNameEventListener {

    fun onCancel()

    // 实名信息的确认提交
    fun onConfirm(name:String,identity:String, callback: ICommonCallback?)
}
