/*
 * Reports failure for requestCode through PermissionUtils.onFailure, unless a RuntimeDirector in
 * m__m claims index 0; in that case it receives the call with no arguments.
 */
package com.torvinor.framework.utils

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PermissionUtilsCompanionGotoSettingClosure2(
    val requestCode: Int
) : () -> Unit {
    companion object{
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY)
        } else {
            PermissionUtils.onFailure(requestCode)
        }
    }
}
