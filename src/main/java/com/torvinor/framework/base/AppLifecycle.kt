/*
 * Declares Activity-style lifecycle, result and intent callbacks that a component implements so an
 * Activity can forward these events to it.
 */
package com.torvinor.framework.base

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

interface AppLifecycle {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * grantResults is nullable here, so implementations must handle a null array.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray?)

    fun onDestroy()

    fun onPause()

    fun onRestart()

    fun onResume()

    fun onStart()

    fun onStop()

    fun onConfigurationChanged(newConfig: Configuration)

    fun onSaveInstanceState(outState: Bundle)

    fun onBackPressed()

    /**
     * 处理由Activity当前中转过来的新Intent
     * @param intent
     */
    fun onNewIntent(intent: Intent?)
}
