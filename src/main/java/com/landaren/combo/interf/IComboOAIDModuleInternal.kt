package com.landaren.combo.interf

/**
 * Internal. setEnable(false) makes the module skip all OAID initialisation and lookup.
 */
interface IComboOAIDModuleInternal : IComboModuleInterfaceRoot {

    /**
     * 用于设置是否启用oaid的获取
     *
     * 如不启用，则不会做任何oaid相关初始化和获取行为
     * @param enable 传递boolean，是否启用oaid获取。
     */
    fun setEnable(enable: Boolean)
}
