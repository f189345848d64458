/*
 * Declares showing the UA dialog with or without params, and getters for the current privacy,
 * user, minors and third-party agreement URLs. IUACallback reports shown, accept, refuse or skip.
 */
package com.landaren.combo.interf

interface IUAModule : IComboModuleInterfaceRoot {

    fun show(callback: IUACallback)

    fun showWithParams(params: String?, callback: IUACallback)

    fun getCurrentPrivacyAgreementUrl(): String

    fun getCurrentUserAgreementUrl(): String

    fun getCurrentMinorsAgreementUrl(): String

    fun getCurrentThirdPartyAgreementUrl(): String

    interface IUACallback {
        /**
         * 用户UA弹框展示回调
         */
        fun onShown()

        /**
         * 用户同意协议
         */
        fun onAccept()

        /**
         * 用户拒绝协议
         */
        fun onRefuse()

        /**
         * 跳过，不展示弹窗
         *
         * 原因
         */
        fun onSkip(reason: String)
    }
}
