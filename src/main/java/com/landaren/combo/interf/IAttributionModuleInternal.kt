package com.landaren.combo.interf

/**
 * Internal extension of IAttributionModule. The main flow uses it to feed login, pay, order, push
 * and consent events that hosts never report themselves.
 */
interface IAttributionModuleInternal : IAttributionModule {

    /**
     * 主流程中上报登录事件，传递登录相关信息，参考归因文档设定
     * @param params 参数，参考归因文档设定
     */
    fun reportLogin(params: Map<String, String>)

    /**
     * 传递归因key&value
     *
     */
    fun updateProviderValue(key: String, value: String)

    /**
     * 主流程中上报支付事件，传递支付相关信息，参考归因文档设定
     * @param params 参数，参考归因文档设定
     */
    fun reportPay(params: Map<String, String>)

    /**
     * 主流程中上报下单事件，传递下单相关信息
     * @param params 参数，参考归因文档设定
     */
    fun reportOrder(params: Map<String, String>)

    /**
     * 设置归因初始化回调
     */
    fun setOnAttributionInit(callback: () -> Unit)

    /**
     * fcm组件收到推送token后在主流程回调，用于归因
     * @param token 推送token
     */
    fun onFCMNewToken(token: String)

    /**
     * 静默推送事件上报前对推送参数进行处理
     * @param params 参数，参考归因文档设定
     */
    fun reportSilentPushFull(params: Map<String, String>)

    /**
     * 启动AppsFlyer归因上报
     */
    fun startAppsFlyer(isGDPRUser: Boolean, adGranted: Boolean)

    /**
     * 主流程上报同意事件
     */
    fun reportConsent(params: Map<String, String>)

}
