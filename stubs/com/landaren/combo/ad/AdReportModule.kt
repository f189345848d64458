/*
 * Stand-in for the SDK's ad module (module "ad", IAdReportInternal), whose ad and consent service
 * is not here. Its consent banner is a plain dialog, Accept or Decline: the player's choice goes to
 * the attribution module's startAppsFlyer (a player asked is a GDPR user; data use as chosen), and
 * the game is answered as the launch module's edge cases are, with shouldShowEdit (true: the player
 * may change the choice later).
 */
package com.landaren.combo.ad

import android.app.AlertDialog
import android.app.Application
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAdReportInternal
import com.torvinor.openapi.ComboApplication

object AdReportModule : IAdReportInternal {

    override fun checkAndShowConsentBanner(level: String, callback: IInvokeCallback) {
        val activity = ComboApplication.getCurrentActivity()
            ?: return callback.callback(1, "", hashMapOf("shouldShowEdit" to false))
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("May we use your data to measure our ads?")
                .setCancelable(false)
                .setPositiveButton("Accept") { _, _ -> choose(true, callback) }
                .setNegativeButton("Decline") { _, _ -> choose(false, callback) }
                .show()
        }
    }

    private fun choose(adGranted: Boolean, callback: IInvokeCallback) {
        ComboInternal.attributionInternal()?.startAppsFlyer(true, adGranted)
        callback.callback(IInvokeCallback.INVOKE_SUCCESS, "", hashMapOf("shouldShowEdit" to true))
    }

    // nothing in this build calls these two
    override fun getFirebaseAppInstanceId(timeout: Long): String = throw UnsupportedOperationException()

    override fun refreshBlacklistConfig(enableBlacklist: Boolean, blacklistVersion: Int) = throw UnsupportedOperationException()

    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }
}
