/*
 * Asks PermissionUtils to request the compat permissions from param for the stored activity, using
 * param.requestCode. A RuntimeDirector set in m__m that answers isRedirect(0) takes the call
 * instead, with an empty argument array.
 */
package com.torvinor.framework.utils

import android.app.Activity
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PermissionUtilsCompanionRequestCompatPermissionsClosure(
    val activity: Activity,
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
        } else {
            PermissionUtils.requestSelfPermissions(activity, param.compatPermission, param.requestCode)
        }
    }
}
