/*
 * Declares named web views: loading, showing and closing by name, joypad settings and game
 * volumes.
 */
package com.landaren.combo.interf

import android.app.Activity

/**
 * WebView组件
 */
interface IWebViewModule : IComboModuleInterfaceRoot {

    fun show(name: String)

    fun close(name: String)

    fun setJoYPadEnable(joyPadEnable: String?)

    fun setJoYPadExchange(joyPadExchange: String?)

    fun setJoYPadType(joyPadType: String?)

    fun setJoYPadCloseButtonType(joyPadCloseBtn: String?)

    fun setGameVolumes(jsonVolumesStr: String)

    /**
     * userAgent defaults to an empty string and the listener to null, so a minimal load needs only
     * activity, url and name.
     */
    fun load(
        activity: Activity,
        url: String,
        name: String,
        userAgent: String = "",
        uniWebViewListener: ((String) -> Unit)? = null
    )
}
