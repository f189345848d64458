/*
 * Unchecked exception with a required message. The message is passed to RuntimeException, and the
 * overridden message property is non-null. When runtimeDirector redirects index 0,
 * invocationDispatch supplies the message instead.
 */
package com.landaren.combo.net.exception

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class RequestConvertException(message: String) : RuntimeException(message) {

    override val message: String = message
        get() {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector?.isRedirect(0) == true) {
                runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
            } else {
                field
            }
        }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
