/*
 * Reports failure for param.requestCode via PermissionUtils.onFailure. When m__m holds a
 * RuntimeDirector answering isRedirect(0), the call is dispatched to it with no arguments instead.
 */
package com.torvinor.framework.utils

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PermissionUtilsCompanionRequestCompatPermissionsClosure2(
    val param: PermissionUtils.RequestPermissionParam,
) : () -> Unit {
    companion object{
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY)
        }else{
            PermissionUtils.onFailure(param.requestCode)
        }
    }
}
