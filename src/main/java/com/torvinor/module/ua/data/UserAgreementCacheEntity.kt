/*
 * Holds a cached copy of user agreement state: a show flag, an update flag and the major and
 * minimum numbers. Gson and Java serialization can both read and write it. Every accessor and
 * toString first checks the shared static m__m. When it is set and isRedirect reports true for
 * that member's index, the call goes to invocationDispatch and the backing field is not touched.
 * Getters use indices 0, 2, 4 and 6, each setter takes the next odd index, and toString uses 8.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.Serializable

class UserAgreementCacheEntity : Serializable {
    companion object {
        /**
         * Static, so one director covers all instances, and Java serialization does not write it
         * with the object.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Gson fills this from the need_show key by reflecting on the field, so this getter and setter
     * and their redirect do not run while parsing. A missing key leaves 0.
     */
    @SerializedName("need_show")
    @Expose
    var needShow: Int = 0
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                // The dispatched result is cast to Int, so a redirect here has to return an Int.
                return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    @SerializedName("is_update")
    @Expose
    var isUpdate: Boolean = false
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                return runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    /**
     * Has no Gson annotation, so Gson matches the key major. A Gson set to skip fields without
     * Expose leaves it at 0, and the same holds for minimum.
     */
    var major: Long = 0
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                return runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, value)
                return
            }
            field = value
        }

    var minimum: Long = 0
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                return runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, value)
                return
            }
            field = value
        }

    override fun toString(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
        }
        // The text starts with ProtocolCacheEntity rather than the class name, which matters when
        // searching logs for it.
        return "ProtocolCacheEntity(needShow=$needShow, isUpdate=$isUpdate, major=$major, minimum=$minimum)"
    }
}
