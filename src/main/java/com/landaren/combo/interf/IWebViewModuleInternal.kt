/*
 * Adds a numeric web view volume setter, a dispatch path constant and joypad invoke keys.
 */
package com.landaren.combo.interf

interface IWebViewModuleInternal : IWebViewModule {

    object DispatchPath {
        const val PATH = "web"
    }

    fun setWebViewVolume(volume: Int)

    object InvokeName {
        const val SET_JOY_PAD_ENABLE = "set_joypad_enable"
        const val SET_JOY_PAD_TYPE = "set_joypad_type"
        const val SET_JOY_PAD_EXCHANGE = "set_joypad_exchange"
    }
}
