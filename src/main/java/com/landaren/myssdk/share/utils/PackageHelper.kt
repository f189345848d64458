/*
 * Finds the installed version code of a host app by querying a release package first and a
 * development package second. It returns the first positive code found, and 0 when neither lookup
 * succeeds.
 */
package com.landaren.myssdk.share.utils

import android.content.Context

object PackageHelper {

    fun getMiHoYoAppVersion(context: Context): Int {
        val packageManager = context.packageManager
        var mysRelease: Int? = null
        // getPackageInfo throws when the package is not installed; the exception is logged and
        // swallowed so the second lookup still runs.
        try {
            val packageInfo = packageManager.getPackageInfo(
                "com.landaren.hyperion", 16384
            )
            mysRelease = packageInfo?.versionCode
            LogUtils.d("MYS_Share", "mysRelease versionCode: $mysRelease")
        } catch (e: Exception) {
            LogUtils.d("MYS_Share", "mysRelease error: $e")
            e.printStackTrace()
        }
        // Only a positive code counts as found; null or 0 falls through to the development
        // package.
        if (mysRelease != null && mysRelease > 0) {
            return mysRelease
        }
        var mysDev: Int? = null
        try {
            val packageInfo = packageManager.getPackageInfo(
                "com.landaren.hyperiondev", 16384
            )
            mysDev = packageInfo?.versionCode
            LogUtils.d("MYS_Share", "mysDev versionCode: $mysDev")
        } catch (e: Exception) {
            LogUtils.d("MYS_Share", "mysDev error: $e")
            e.printStackTrace()
        }
        if (mysDev != null && mysDev > 0) {
            return mysDev
        }
        // 0 means neither package yielded a usable version code.
        return 0
    }

}
