package com.landaren.combo.interf

/**
 * 归因模块
 *
 * 暴露生命周期与参数设置部分接口
 */
interface IAttributionModule : IComboModuleInterfaceRoot, IGameLifecycle {

    /**
     * 宿主上报归因事件
     * @param eventName 事件名，参考归因文档设定
     * @param params 参数，参考归因文档设定
     */
    fun reportAttribution(eventName: String, params: Map<String, String>)

    /**
     * 设置注册Cps与关联Cps
     * @param registerCps 注册CPS
     * @param cps 关联CPS
     */
    fun setCpsInfo(registerCps: String?, cps: String?)

}
