/*
 * Wraps one UserAgreementEntity, read from the protocol key, together with a modified flag. Both
 * members are read-only, and each getter can be redirected through m__m.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class UserAgreementInfoEntity {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    @SerializedName("protocol")
    @Expose
    val userAgreement: UserAgreementEntity = UserAgreementEntity()
        get() {
            val runtimeDirector = m__m
            // Redirect index 1 belongs to userAgreement and 0 to modified, so indices here do not
            // follow declaration order.
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                return runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as UserAgreementEntity
            }
            return field
        }
    /**
     * Has no SerializedName, so Gson matches the key modified; it stays false when the key is
     * absent.
     */
    val modified: Boolean = false
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
}
