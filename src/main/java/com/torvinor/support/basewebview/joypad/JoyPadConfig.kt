/*
 * Keeps process-wide joypad settings in a singleton: three integer fields start at 0, the close
 * button type starts at 1, and notifySetJoyPad sends set_joypad through InvokeNotify with an empty
 * payload. Every member first asks the RuntimeDirector in m__m whether its own index is
 * redirected. If it is, the call goes to invocationDispatch and the local field or notice is
 * skipped. The indices are 0 for the notice, 1 for the combo flag, then getter/setter pairs 2/3,
 * 4/5, 6/7 and 8/9.
 */
package com.torvinor.support.basewebview.joypad

import com.landaren.combo.framework.InvokeNotify
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * @Description
 *
 * JoyPad 相关配置
 */

object JoyPadConfig {
    @JvmField
    var m__m: RuntimeDirector? = null
    /**
     * The initializer yields false, so joyPadComboEnable reads false unless index 1 is redirected.
     * The value is computed once, on first read.
     */
    val joyPadComboEnableDelegate = lazy {
        false
    }

    const val SET_JOYPAD = "set_joypad"

    fun notifySetJoyPad() {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        InvokeNotify.notify(SET_JOYPAD, "")
    }

    val joyPadComboEnable: Boolean
        get() {
            if (m__m?.isRedirect(1) == true) {
                return m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY) as Boolean
            }
            return joyPadComboEnableDelegate.value
        }

    var joyPadEnable: Int = 0
        get() {
            if (m__m?.isRedirect(2) == true) {
                return m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            // A redirected setter leaves the backing field untouched, so a later getter that is
            // not redirected still returns the earlier value.
            if (m__m?.isRedirect(3) == true) {
                m__m?.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    var joyPadType: Int = 0
        get() {
            if (m__m?.isRedirect(4) == true) {
                return m__m?.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(5) == true) {
                m__m?.invocationDispatch(5, this, value)
                return
            }
            field = value
        }

    var joyPadExchange: Int = 0
        get() {
            if (m__m?.isRedirect(6) == true) {
                return m__m?.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(7) == true) {
                m__m?.invocationDispatch(7, this, value)
                return
            }
            field = value
        }

    var joyPadCloseButtonType: Int = 1
        get() {
            if (m__m?.isRedirect(8) == true) {
                return m__m?.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(9) == true) {
                m__m?.invocationDispatch(9, this, value)
                return
            }
            field = value
        }

}
