/*
 * Started by an intent, it brings up the app's launcher activity when DownloadHandler.instance
 * reports that the app is not in the foreground, then stops itself; when the app is already in
 * front it only stops. onCreate stamps lastCreateTime, which is sent with the report when a
 * command arrives with a null intent. Each member first checks the companion's m__m director and
 * hands the call to invocationDispatch when its index is redirected.
 */
package com.torvinor.module.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.utils.kibanaReport
import com.torvinor.support.base.utils.ActivityUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Brings the launcher activity to the front when the app is not in the foreground, then stops itself.
 *
 * */
class ReceiveClickService : Service() {
    override fun onCreate() {
        val director = ReceiveClickService.m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, *ArrayHelper.EMPTY)
        } else {
            super.onCreate()
            // Wall-clock milliseconds of the latest creation, used only as context in the
            // null-intent report.
            lastCreateTime = System.currentTimeMillis()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        val director = ReceiveClickService.m__m
        return if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, intent) as IBinder?
        } else null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val director = ReceiveClickService.m__m
        if (director != null && director.isRedirect(4)) {
            return director.invocationDispatch(
                4,
                this,
                intent,
                flags,
                startId
            ) as Int
        } else {
        ComboLog.d("onStartCommand:$intent")
        // A null intent is reported together with lastCreateTime, and the service stops without
        // acting.
        if (intent == null) {
            kibanaReport(
                "onStartCommand intent is null",
                hashMapOf("last onCreate time is" to lastCreateTime)
            )
            stopSelf()
            return START_NOT_STICKY
        }
        if (!DownloadHandler.instance.isAppForeground) {
            ComboLog.d("app is not foreground")
            // Clear-top and single-top bring an existing launcher activity forward instead of
            // stacking a new copy, and new-task is needed to start an activity from a service; if
            // no launcher activity is found, nothing is started.
            ActivityUtils.getLauncherActivity(this)?.let {
                Intent(this, it).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                }
            }?.run {
                startActivity(this)
            }
        }
            // Stops after every command, so each start is one-shot; START_NOT_STICKY keeps the
            // system from restarting it.
            stopSelf()
            return START_NOT_STICKY
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Reads and writes go through the same director check as the methods, using indices 0 and 1.
     */
    var lastCreateTime: Long = 0L
        get() {
            val director = ReceiveClickService.m__m
            return if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Long
            } else {
                field
            }
        }
        set(value) {
            val director = ReceiveClickService.m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, value)
            } else {
                field = value
            }
        }
}
