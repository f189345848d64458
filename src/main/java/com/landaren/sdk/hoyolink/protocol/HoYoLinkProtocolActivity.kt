/*
 * An invisible entry activity that receives hoyolink, http or https links, hands them to
 * analyzeUri and finishes at once. In onCreate and onNewIntent it checks whether it is the root of
 * its task. If so, the launch is reported as ON_CREATE and the activity named by the
 * hoyolink_config_launch_activity manifest meta-data is started; otherwise it is reported as
 * NEW_INTENT. The window is made fullscreen and transparent first, and the activity closes with no
 * exit animation.
 */
package com.landaren.sdk.hoyolink.protocol

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.annotation.Keep
import com.landaren.sdk.hoyolink.internal.HoYoLinkConfig as HoYoLinkSDK
import com.landaren.sdk.hoyolink.const_.LaunchType

/**
 * hoyolink:// 协议打开app需配置的activity
 * 这个activity需作为root task的入口，另外也可以接受shecheme和weburl拉起app的方式，在onCreate和onNewIntent中，统一调用HoYoLinkSDK.analyzeUri(activity, launchType)
 * 使用时，请在androidmanifest添加在对应配置
 * <activity
 *      android:name="com.landaren.sdk.hoyolink.protocol.HoYoLinkProtocolActivity"
 *      android:launchMode="singleInstance"
 *      android:screenOrientation="portrait"
 *      android:configChanges="colorMode"
 *      android:exported="true"
 *      android:theme="@android:style/Theme.Translucent.NoTitleBar"
 * >
 *      <intent-filter>
 *          <action android:name="android.intent.action.VIEW" />
 *          <category android:name="android.intent.category.DEFAULT" />
 *          <category android:name="android.intent.category.BROWSABLE" />
 *          <data android:scheme="hoyolink"
 *             android:path="/xxxx"/>
 *      </intent-filter>
 *  </activity>
 *  或者
 *  <activity
 *          android:name="com.landaren.sdk.hoyolink.protocol.HoYoLinkProtocolActivity"
 *          android:launchMode="singleInstance"
 *          android:screenOrientation="portrait"
 *          android:configChanges="colorMode"
 *          android:exported="true"
 *          android:theme="@style/Theme.AppCompat.Translucent.NoTitleBar"
 *      >
 *          <intent-filter>
 *              <action android:name="android.intent.action.VIEW" />
 *              <category android:name="android.intent.category.DEFAULT" />
 *              <category android:name="android.intent.category.BROWSABLE" />
 *              <data android:scheme="http"
 *                 android:path="/xxxx"/>
 *         </intent-filter>
 *         <intent-filter>
 *              <action android:name="android.intent.action.VIEW"/>
 *              <category android:name="android.intent.category.DEFAULT"/>
 *              <category android:name="android.intent.category.BROWSABLE"/>
 *              <data
 *                  android:scheme="http"/>
 *              <data
 *                  android:scheme="https"/>
 *          </intent-filter>
 *  </activity>
 */
@Keep
class HoYoLinkProtocolActivity: Activity()  {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBarFullTransparent()
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // isTaskRoot is true when this activity started its own task, so nothing of the host app
        // is beneath it. The host's launch activity must then be started, because this one
        // finishes at once.
        if(isTaskRoot){
            HoYoLinkSDK.analyzeUri(this, LaunchType.ON_CREATE)
            jumpToLauncherActivity()
        }else{
            HoYoLinkSDK.analyzeUri(this, LaunchType.NEW_INTENT)
        }
        // Runs in both branches, so this activity never stays on screen.
        finish()
    }

    /**
     * Repeats the onCreate branching for a link delivered to an instance that already exists; the
     * incoming intent is not passed to analyzeUri.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if(isTaskRoot){
            HoYoLinkSDK.analyzeUri(this, LaunchType.ON_CREATE)
            jumpToLauncherActivity()
        }else{
            HoYoLinkSDK.analyzeUri(this, LaunchType.NEW_INTENT)
        }
        finish()
    }

    /**
     * Every finish, including those in onCreate and onNewIntent, drops the exit animation so the
     * translucent activity closes without a visible transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    private fun jumpToLauncherActivity(){
        try {
            startActivity(Intent().apply {
                // Explicit component built from the meta-data class name. An unknown name makes
                // startActivity throw, which is caught below and logged with the name.
                component = ComponentName(this@HoYoLinkProtocolActivity, getLaunchActivityName())
            })
            overridePendingTransition(0, 0)
        }catch (err: Exception) {
            Log.e("HoYoLink", "jumpToLauncherActivity error:$err|LaunchActivityName${getLaunchActivityName()}")
        }
    }

    private fun getLaunchActivityName(): String {
        try {
            // The return inside let leaves the whole function. Only a null packageManager or a
            // thrown exception reaches the empty-string fallback.
            packageManager?.let {pm->
                val info: ApplicationInfo? = pm.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
                // toString accepts any meta-data value type; a missing Bundle or key also yields
                // an empty string.
                return info?.metaData?.get("hoyolink_config_launch_activity")?.toString() ?: ""
            }
        } catch (err: Exception) {
            Log.e("HoYoLink", "getLaunchActivityName error:$err")
        }
        return ""
    }

    // 沉浸式
    private fun setBarFullTransparent(){
        // Lays content out behind the status and navigation bars and hides both. With
        // IMMERSIVE_STICKY, a swipe shows them only briefly.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        // Display cutout modes exist only from API 28. SHORT_EDGES lets the window extend into the
        // cutout area, and the attributes must be reassigned for the change to apply.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes

        }
    }
}
