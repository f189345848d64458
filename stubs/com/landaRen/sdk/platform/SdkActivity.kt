// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the one activity that
// hosts the SDK's screens. The intent's "model" names the screen class (a module.BaseActivity with a
// (SdkActivity, Intent) constructor); the activity hands its lifecycle to that screen.
package com.landaRen.sdk.platform

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.landaRen.sdk.platform.module.BaseActivity

class SdkActivity : Activity() {

    private var screen: BaseActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = intent.getStringExtra("model")
        screen = try {
            Class.forName(model ?: "").getConstructor(SdkActivity::class.java, Intent::class.java)
                .newInstance(this, intent) as BaseActivity
        } catch (e: ReflectiveOperationException) {
            null
        }
        val screen = screen ?: run {
            finish()
            return
        }
        if (savedInstanceState != null) {
            screen.onRestoreInstanceState(savedInstanceState)
        }
        screen.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        screen?.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val screen = screen ?: return super.onBackPressed()
        screen.onBackPressed(false, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        screen?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        screen?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        screen?.onSaveInstanceState(outState)
    }

    override fun finish() {
        super.finish()
        screen?.onExitAnim()
    }
}
