/*
 * Requests the single permission held in param for the stored activity, using param.requestCode,
 * unless a RuntimeDirector in m__m claims index 0 and takes the call instead.
 */
package com.torvinor.framework.utils

import android.app.Activity
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PermissionUtilsCompanionRequestOriginalPermissionClosure(
    val activity: Activity,
    val param: PermissionUtils.RequestPermissionParam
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
            // The single permission is wrapped in a one-element ArrayList before it is requested.
            val permissions = arrayListOf(param.permission)
            PermissionUtils.requestSelfPermissions(activity, permissions, param.requestCode)
        }
    }
}
