/*
 * Exposes one shared InfoModuleHandler whose read-only properties forward to SDKInfo, while game
 * and webviewAnimationEnable keep their values in backing fields. Every accessor first reads this
 * class's m__m. When that is set and isRedirect accepts the accessor's index, the call goes to
 * invocationDispatch and the result is cast; otherwise the local path runs. The single instance is
 * built inside InfoHandlerHolder and captured by the companion when the class initializes.
 */
package com.torvinor.framework.module.info

import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.DeprecationLevel

class InfoModuleHandler private constructor() {
    /**
     * ERROR level stops Kotlin code from compiling against this property and points it to
     * SDKInfo.channelId instead, but the getter itself is still generated.
     */
    @Deprecated("deprecated", replaceWith = ReplaceWith("SDKInfo.channelId", "com.landaren.combo.info.SDKInfo"), level = DeprecationLevel.ERROR)
    val channelId: Int
        get() {
            val runtimeDirector = InfoModuleHandler.m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                // A dispatched result that is null or not an Int makes this cast throw, so a
                // redirect must return a non-null Int.
                runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY) as Int
            } else {
                SDKInfo.channelId
            }
        }

    @Deprecated("deprecated", replaceWith = ReplaceWith("SDKInfo.envInfo.env", "com.landaren.combo.info.SDKInfo"), level = DeprecationLevel.ERROR)
    val env: Int
        get() {
            val runtimeDirector = InfoModuleHandler.m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(
                    1,
                    this,
                    ArrayHelper.EMPTY
                ) as Int
            } else {
                SDKInfo.envInfo.env
            }
        }

    /**
     * Indices 0 to 8 are counted per class, so every member's index must stay unique within
     * InfoModuleHandler.
     */
    @Deprecated("deprecated", replaceWith = ReplaceWith("SDKInfo.orientation", "com.landaren.combo.info.SDKInfo"), level = DeprecationLevel.ERROR)
    val orientation: Int
        get() {
            val runtimeDirector = InfoModuleHandler.m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(
                    2,
                    this,
                    ArrayHelper.EMPTY
                ) as Int
            } else {
                SDKInfo.orientation
            }
        }

    /**
     * Starts as an empty string, so a read before any assignment returns "" unless index 3 is
     * redirected.
     */
    var game: String = ""
        get() {
            val runtimeDirector = InfoModuleHandler.m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(
                    3,
                    this,
                    ArrayHelper.EMPTY
                ) as String
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = InfoModuleHandler.m__m
            // When index 4 is redirected, the backing field is not written, so a later
            // non-redirected read still returns the earlier value.
            if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(
                    4,
                    this,
                    value
                )
            } else {
                field = value
            }
        }

    @Deprecated("deprecated", replaceWith = ReplaceWith("SDKInfo.callerInfo.gameBiz", "com.landaren.combo.info.SDKInfo"), level = DeprecationLevel.ERROR)
    val gameBiz: String
        get() {
            val runtimeDirector = InfoModuleHandler.m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, ArrayHelper.EMPTY) as String
            } else {
                SDKInfo.gameBiz()
            }
        }

    /**
     * Defaults to false until set.
     */
    var webviewAnimationEnable: Boolean = false
        get() {
            val runtimeDirector = InfoModuleHandler.m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, ArrayHelper.EMPTY) as Boolean
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = InfoModuleHandler.m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(
                    7,
                    this,
                    value
                )
            } else {
                field = value
            }
        }

    /**
     * The constructor is private, so this holder is the only place an instance is built; its
     * getHolder checks index 0 against InfoHandlerHolder.m__m, not the outer class's m__m.
     */
    object InfoHandlerHolder {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Created when InfoHandlerHolder first initializes, which happens while the companion
         * computes instance.
         */
        @JvmField
        val holder: InfoModuleHandler = InfoModuleHandler()
        fun getHolder(): InfoModuleHandler {
            val runtimeDirector: RuntimeDirector? = InfoHandlerHolder.m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(
                    0,
                    this,
                    ArrayHelper.EMPTY
                ) as InfoModuleHandler
            } else {
                holder
            }
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * JvmName renames the Java getter to instance(), which keeps it from clashing with the
         * explicit getInstance() below.
         */
        @get:JvmName("instance")
        val instance: InfoModuleHandler = InfoHandlerHolder.getHolder()
            get() {
                // The field is fixed once from getHolder at companion initialization, so a later
                // redirect in InfoHandlerHolder does not change it; only index 8 here can
                // substitute another object.
                val runtimeDirector: RuntimeDirector? = InfoModuleHandler.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                    runtimeDirector.invocationDispatch(
                        8,
                        this,
                        ArrayHelper.EMPTY
                    ) as InfoModuleHandler
                } else {
                    field
                }
            }

        /**
         * Goes through the instance getter, so a redirect at index 8 applies here too.
         */
        fun getInstance() = instance
    }
}
