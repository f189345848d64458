package com.landaren.combo.interf

/**
 * Internal. The returned patch id is the value to treat as the current version.
 */
interface IHotfixModuleInternal : IComboModuleInterfaceRoot {

    /**
     * 根据获取到的patch id（正确的版本号）
     *
     * 返回patchId作为当前正确的版本号
     *
     * @return String 正确的版本号
     */
    fun getPatchVersion(): String?
}
