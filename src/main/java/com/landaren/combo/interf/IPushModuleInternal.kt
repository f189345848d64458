/*
 * Push module contract that adds an alias type and a nullable server switch.
 */
package com.landaren.combo.interf

interface IPushModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {

    /**
     * 设置alias类型，用于打点
     */
    fun setAliasType(alias: String?)

    fun pushSwitchConfig(serverConfig: Boolean?)

}
