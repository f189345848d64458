/*
 * Carries the switches passed through to init: user center, push, notifications, privacy consent,
 * QR scanning and the built-in guard. Each property runs the same redirect check as GameData
 * against InitData's own static runtimeDirector before touching its backing field. The indices do
 * not follow declaration order: protocol, qrEnabled and disableYSDKGuard hold 0 to 5, while
 * enableUserCenter, jPushEnable and notificationEnable hold 6 to 11. A new property therefore
 * needs a fresh index pair, not one implied by its position.
 */
package com.torvinor.module.platform.data

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * init接口需要透传的自定义参数
 */
class InitData {

    /** 是否开启用户中心 */
    var enableUserCenter: Boolean = false
        get() {
            // Uses getter index 6 and setter index 7, even though this is the first property
            // declared.
            runtimeDirector?.let { field ->
                if (field.isRedirect(6)) {
                    return field.invocationDispatch(
                        6,
                        this,
                        ArrayHelper.EMPTY
                    ) as Boolean
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(7)) {
                    field.invocationDispatch(7, this, value)
                    return
                }
            }
            field = value
        }

    /** 是否打开或关闭极光推送功能 */
    var jPushEnable: Boolean? = null
        get() {
            // The type is nullable, so null is kept apart from an explicit false. A redirected
            // getter may return null here because the cast is to Boolean?.
            runtimeDirector?.let { field ->
                if (field.isRedirect(8)) {
                    return field.invocationDispatch(
                        8,
                        this,
                        ArrayHelper.EMPTY
                    ) as Boolean?
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(9)) {
                    field.invocationDispatch(9, this, value)
                    return
                }
            }
            field = value
        }

    /** 是否打开或关闭通知权限 */
    var notificationEnable: Boolean? = null
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(10)) {
                    return field.invocationDispatch(
                        10,
                        this,
                        ArrayHelper.EMPTY
                    ) as Boolean?
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(11)) {
                    field.invocationDispatch(11, this, value)
                    return
                }
            }
            field = value
        }

    /**
     *  是否同意了隐私协议
     * @attribute protocol
     * @discussion 默认为 `false`.
     */
    var protocol: Boolean = false
        get() {
            // Defaults to false, so consent counts as not given until a caller sets it.
            runtimeDirector?.let { field ->
                if (field.isRedirect(0)) {
                    return field.invocationDispatch(
                        0,
                        this,
                        ArrayHelper.EMPTY
                    ) as Boolean
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(1)) {
                    field.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * 是否开启二维码扫码
     */
    var qrEnabled: Boolean = true
        get() {
            // Defaults to true, unlike enableUserCenter and protocol, so scanning stays on unless
            // it is switched off.
            runtimeDirector?.let { field ->
                if (field.isRedirect(2)) {
                    return field.invocationDispatch(
                        2,
                        this,
                        ArrayHelper.EMPTY
                    ) as Boolean
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(3)) {
                    field.invocationDispatch(3, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * 是否关闭内置的防沉迷
     */
    var disableYSDKGuard: Boolean = true
        get() {
            // Also defaults to true. The cast to non-null Boolean means a redirect must return
            // true or false, never null.
            runtimeDirector?.let { field ->
                if (field.isRedirect(4)) {
                    return field.invocationDispatch(
                        4,
                        this,
                        ArrayHelper.EMPTY
                    ) as Boolean
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(5)) {
                    field.invocationDispatch(5, this, value)
                    return
                }
            }
            field = value
        }

    companion object {

        /**
         * This director is separate from GameData's, so the indices here count only within
         * InitData.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
