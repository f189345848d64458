/*
 * Opens the system app-details settings screen for the activity's own package and waits for a
 * result under requestCode. If m__m holds a RuntimeDirector that answers true to isRedirect(0),
 * the call is handed to that director instead.
 */
package com.torvinor.framework.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PermissionUtilsCompanionGotoSettingClosure(
    val activity: Activity,
    val requestCode: Int
) : () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY)
        }else{
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // The package-scheme URI built from the activity's package name selects which
                // app's details page opens.
                data = Uri.fromParts(
                    "package",
                    activity.packageName,
                    null
                )
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
