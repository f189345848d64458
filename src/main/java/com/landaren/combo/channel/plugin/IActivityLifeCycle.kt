/*
 * Defines Activity lifecycle callbacks for a plugin to receive. Every method has a default body
 * that only logs the callback name through ComboLog. An implementer overrides just the events it
 * handles and keeps logging for the rest.
 */
package com.landaren.combo.channel.plugin

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.utils.ComboLog

interface IActivityLifeCycle {
    fun onCreate() {
        ComboLog.i("onCreate")
    }

    fun onStart() {
        ComboLog.i("onStart")
    }

    fun onRestart() {
        ComboLog.i("onRestart")
    }

    /**
     * The intent is nullable, so overrides must handle a null intent.
     */
    fun onNewIntent(intent: Intent?) {
        ComboLog.i("onNewIntent")
    }

    fun onResume() {
        ComboLog.i("onResume")
    }

    fun onPause() {
        ComboLog.i("onPause")
    }

    fun onStop() {
        ComboLog.i("onStop")
    }

    fun onDestroy() {
        ComboLog.i("onDestroy")
    }

    fun onBackPressed() {
        ComboLog.i("onBackPressed")
    }

    /**
     * The default ignores the request and result codes and data, and only logs.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ComboLog.i("onActivityResult")
    }

    fun onSaveInstanceState(outState: Bundle?) {
        ComboLog.i("onSaveInstanceState")
    }

    /**
     * Both arrays are nullable, so an override must check for null before matching grantResults to
     * permissions.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?,
    ) {
        ComboLog.i("onRequestPermissionsResult")
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        ComboLog.i("onConfigurationChanged")
    }
}
