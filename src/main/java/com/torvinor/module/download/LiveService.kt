/*
 * Keeps a foreground notification showing download progress, driven by intents that the top-level
 * start, updateServiceProgress, showFinish and stop functions send with an Action in the STATE
 * extra. Each intent reaches onStartCommand, which re-posts foregroundNotification through
 * startForeground and then starts, updates, finishes or stops. Every notification shares the
 * NOTICE_ID slot, so each post replaces the last. A partial wake lock, held in a file-level
 * variable, is taken on START_LIVE and released on FINISH and STOP_LIVE. Each member first asks
 * its m__m director whether its index is redirected and, if so, hands the call to
 * invocationDispatch instead of running the body.
 */
package com.torvinor.module.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.utils.getSmallIconId
import com.torvinor.module.download.utils.kibanaReport
import com.torvinor.support.base.utils.ActivityUtils
import com.landaRen.support.utils.ApplicationUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.language.MultiLangManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * A service runs in the foreground to keep main process alive
 *
 * */
class LiveService : Service() {
    /**
     * Tap action for both builders; stays null when no launcher activity is found, leaving
     * notifications without a content intent.
     */
    private var openIntent: PendingIntent? = null

    override fun onCreate() {
        val director = LiveService.m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, *ArrayHelper.EMPTY)
        } else {
            super.onCreate()
            ComboLog.d("onCreate")
            // Order matters: the channel must exist before posting on O and later, and
            // initPendingIntent must run before initForwardNotification because the lazy build
            // captures openIntent the first time it is read.
            initChannel()
            initPendingIntent()
            initForwardNotification()
        }

    }

    /**
     * Binding is not supported on the default path, which returns null, so clients drive the
     * service only through started commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        val director = LiveService.m__m
        return if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(
                0,
                this,
                intent
            ) as IBinder?
        } else null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val director = LiveService.m__m
        return if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(
                2,
                this,
                intent,
                flags,
                startId
            ) as Int
        } else {
            // Makes sure a notification exists even when this instance's first command is not
            // START_LIVE, for example STOP_LIVE arriving after the service was recreated, so the
            // startForeground calls below have something to show.
            initForwardNotification()

            // A null intent carries no state, so nothing is done; START_NOT_STICKY on every path
            // means the system does not recreate the service after killing it.
            if (intent == null) {
                return START_NOT_STICKY
            }
            val state = intent.getSerializableExtra(STATE)
            if (state === Action.START_LIVE) {
                ComboLog.d("start live")
                // Each branch calls startForeground first because the helpers launch the service
                // with startForegroundService on O and later, which requires the service to enter
                // the foreground promptly.
                foregroundNotification?.let { startForeground(NOTICE_ID, it) }


                start(
                    intent.getStringExtra("notification_title"),
                    intent.getStringExtra("notification_content")
                )

                // Created on the first START_LIVE, tagged with the class's simple name, and reused
                // by later starts.
                if (wakeLock == null) {
                    wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        javaClass.simpleName
                    )
                }
                // Still held from an earlier START_LIVE: return without a second acquire.
                if (wakeLock?.isHeld == true) {
                    return START_NOT_STICKY
                }
                ComboLog.i("start wake")
                // WAKE_TIME is 300000 ms, so the system drops the lock after five minutes even if
                // releaseWakeLock is never called.
                wakeLock?.acquire(WAKE_TIME)
            } else if (state === Action.UPDATE_PROGRESS) {
                foregroundNotification?.let { startForeground(NOTICE_ID, it) }
                // progress is a fraction; a missing extra reads as 0.0.
                update(
                    intent.getStringExtra("notification_title"),
                    intent.getStringExtra("notification_content"),
                    intent.getDoubleExtra("notification_progress", 0.0)
                )
            } else if (state === Action.FINISH) {
                foregroundNotification?.let { startForeground(NOTICE_ID, it) }
                // STOP_FOREGROUND_DETACH leaves the ongoing notification visible after the service
                // stops, so showFinishNotification can replace it in place under NOTICE_ID; below
                // N, stopForeground(false) likewise keeps it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(STOP_FOREGROUND_DETACH)
                } else {
                    stopForeground(false)
                }
                stopSelf()
                showFinishNotification(
                    intent.getStringExtra("notification_title"),
                    intent.getStringExtra("notification_content")
                )
                releaseWakeLock()

            } else if (state === Action.STOP_LIVE) {
                foregroundNotification?.let { startForeground(NOTICE_ID, it) }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // STOP_FOREGROUND_REMOVE takes the notification down; clearing
                    // foregroundNotification makes the next command build a fresh default one
                    // through initForwardNotification.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                }
                foregroundNotification = null
                stopSelf()
                releaseWakeLock()

            }
            START_NOT_STICKY
        }
    }

    /**
     * Becomes true once a default notification has been built, so a second build in the same
     * instance, which follows STOP_LIVE clearing foregroundNotification, is reported.
     */
    private var isForward = false
    private fun initForwardNotification() {
        val director = LiveService.m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, *ArrayHelper.EMPTY)
        } else {
            if (foregroundNotification == null) {
                if (isForward) {
                    kibanaReport("onStartCommand init forward notification")
                }
                // The title falls back to the localized downloading string when the application
                // name is null; the content is that same string.
                foregroundNotification =
                    build.setContentTitle(
                        ApplicationUtils.getApplicationName(this) ?: MultiLangManager.getString(
                            "combo_download_downloading"
                        )
                    ).setContentText(
                        MultiLangManager.getString("combo_download_downloading")
                    ).build()
                isForward = true
            }
        }
    }

    private fun initChannel() {
        val director = LiveService.m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, *ArrayHelper.EMPTY)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The id comes from the channel property, so it matches both builders;
                // setSound(null, null) keeps every post and progress update silent.
                val myNotificationChannel =
                    NotificationChannel(
                        channel,
                        "download live",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                myNotificationChannel.setSound(null, null)
                (getSystemService(NotificationManager::class.java))!!.createNotificationChannel(
                    myNotificationChannel
                )
            }
        }
    }

    private fun initPendingIntent() {
        val director = LiveService.m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, *ArrayHelper.EMPTY)
        } else {
            // Inside run, this is the launcher activity class, hence the qualified
            // this@LiveService for the context.
            ActivityUtils.getLauncherActivity(this)?.run {
                val intent = Intent(this@LiveService, this)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot;
                // FLAG_IMMUTABLE is added from M on, since newer platform levels require a
                // mutability flag.
                openIntent = PendingIntent.getActivity(
                    this@LiveService,
                    0,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }

                )
            }
        }
    }

    private fun getNotifyManager(): NotificationManagerCompat {
        val director = LiveService.m__m
        return if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, *ArrayHelper.EMPTY) as NotificationManagerCompat

        } else NotificationManagerCompat.from(this)
    }


    /**
     * Shared, mutable builder for the ongoing notification: start and update set fields on it and
     * call build, so values such as the progress bar set by update stay on it for later builds
     * until overwritten.
     */
    private val build by lazy {
        NotificationCompat.Builder(this, channel)
            .setSmallIcon(getSmallIconId(this))
            .setOngoing(true)
            .setAutoCancel(false)
            .setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setChannelId(channel)
            .setContentIntent(openIntent)
    }

    /**
     * Builder for the finished state: dismissible and cancelled on tap, unlike build.
     */
    private val finishBuild by lazy {
        NotificationCompat.Builder(this, channel)
            .setSmallIcon(getSmallIconId(this))
            .setOngoing(false)
            .setAutoCancel(true)
            .setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setChannelId(channel)
            .setContentIntent(openIntent)
    }

    /**
     * Last notification posted under NOTICE_ID and re-posted through startForeground at the start
     * of every command; null only before initForwardNotification runs or after STOP_LIVE.
     */
    private var foregroundNotification: Notification? = null

    private fun start(
        title: String?,
        content: String?
    ) {
        val director = LiveService.m__m
        if (director != null && director.isRedirect(12)) {
            director.invocationDispatch(
                12,
                this,
                title,
                content
            )
        } else {
            ComboLog.d("service start")
            val notification = build
                .setContentTitle(title)
                .setContentText(content)
                .build()
            // Stored so later startForeground calls show this title and text rather than the
            // default.
            foregroundNotification = notification
            this.getNotifyManager().notify(NOTICE_ID, notification)
        }

    }

    private fun update(
        title: String?,
        content: String?,
        progress: Double
    ) {
        val director = LiveService.m__m
        if (director != null && director.isRedirect(9)) {
            director.invocationDispatch(
                9,
                this,
                title,
                content,
                progress
            )
        } else {
            val notification = build
                .setContentTitle(title)
                .setContentText(content)
                .setProgress(100, (progress * 100).toInt(), false)
                .build()
            foregroundNotification = notification
            this.getNotifyManager().notify(NOTICE_ID, notification)
        }
    }

    private fun showFinishNotification(
        title: String?,
        content: String?
    ) {
        val director = LiveService.m__m
        if (director != null && director.isRedirect(10)) {
            director.invocationDispatch(
                10,
                this,
                title,
                content
            )
        } else {
            // Posts under NOTICE_ID, replacing the detached ongoing notification left by
            // stopForeground in the FINISH branch.
            this.getNotifyManager().notify(NOTICE_ID, buildFinishNotification(title, content))
        }
    }

    private fun buildFinishNotification(
        title: String?,
        content: String?
    ): Notification {
        val director = LiveService.m__m
        return if (director != null && director.isRedirect(11)) {
            director.invocationDispatch(
                11,
                this,
                title,
                content
            ) as Notification
        } else {

            finishBuild
                .setContentTitle(title)
                .setContentText(content)
                .setChannelId(channel)
                .build()
                .also {
                    // Stored as foregroundNotification, so any further command to this instance
                    // shows the finish notification through startForeground and
                    // initForwardNotification does not rebuild the default.
                    foregroundNotification = it
                }
        }
    }

    /**
     * Single source of the channel id, used to create the channel and by both builders; they must
     * agree, or posts on O and later target a channel that does not exist.
     */
    private val channel: String
        get() {
            val director = LiveService.m__m
            return if (director != null && director.isRedirect(13)) {
                director.invocationDispatch(13, this, *ArrayHelper.EMPTY) as String
            } else "download_live"
        }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * One id for every notification this service posts, so start, update, finish and the
         * foreground notification all replace each other.
         */
        const val NOTICE_ID = 2

        /**
         * 5 × 60 × 1000 = 300000 ms, passed as the wake lock's timeout.
         */
        const val WAKE_TIME = 5 * 60 * 1000L // maximum hold 5 minute

        /**
         * Intent extra key holding the Action value that selects the branch in onStartCommand.
         */
        const val STATE = "state"

        const val BUNDLE_STATE = "bundle_state"
    }
}

/**
 * Director for the top-level functions below; it is separate from LiveService.m__m and numbers its
 * indices from 0.
 */
private var m__m: RuntimeDirector? = null

/**
 * File-level so releaseWakeLock can reach it without a service instance; assigned in
 * onStartCommand on START_LIVE.
 */
private var wakeLock: PowerManager.WakeLock? = null

/**
 * Releases only a lock that is still held and then drops the reference; if the timeout already
 * expired, isHeld is false and the reference stays for the next START_LIVE to reuse.
 */
fun releaseWakeLock() {
    val director = m__m
    if (director != null && director.isRedirect(0)) {
        director.invocationDispatch(0, null, *ArrayHelper.EMPTY)
    } else {
        wakeLock?.let {
            if (it.isHeld) {
                ComboLog.i("release wake")
                it.release()
                wakeLock = null
            }
        }
    }
}

/**
 * Each helper from here down starts LiveService with its extras and an Action in STATE; on O and
 * later it uses startForegroundService, and an exception thrown there, such as the system refusing
 * a foreground start, is logged and reported instead of reaching the caller.
 */
fun start(
    context: Context,
    title: String?,
    content: String?
) {
    val director = m__m
    if (director != null && director.isRedirect(1)) {
        director.invocationDispatch(1, null, context, title, content)
    } else {
        ComboLog.d(" start ")
        Intent(context, LiveService::class.java).apply {
            putExtra("notification_title", title)
            putExtra("notification_content", content)
            putExtra(LiveService.STATE, Action.START_LIVE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    context.startForegroundService(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                    kibanaReport("start failed: $e")
                }
            } else {
                context.startService(this)

            }
        }
    }
}

/**
 * Sends STOP_LIVE without title or content; it still goes through startForegroundService, which is
 * why the STOP_LIVE branch calls startForeground before stopping.
 */
fun stop(context: Context) {
    val director = m__m
    if (director != null && director.isRedirect(2)) {
        director.invocationDispatch(2, null, context)
    } else {
        Intent(context, LiveService::class.java).apply {
            putExtra(LiveService.STATE, Action.STOP_LIVE)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    context.startForegroundService(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                    kibanaReport("stop failed: $e")
                }
            } else {
                context.startService(this)
            }
        }
    }
}

/**
 * The title and content passed here become the dismissible notification that stays after the
 * service stops.
 */
fun showFinish(
    context: Context,
    title: String?,
    content: String?
) {
    val director = m__m
    if (director != null && director.isRedirect(3)) {
        director.invocationDispatch(3, null, context, title, content)
    } else {
        ComboLog.d(" show finish")
        Intent(context, LiveService::class.java).apply {
            putExtra("notification_title", title)
            putExtra("notification_content", content)

            putExtra(LiveService.STATE, Action.FINISH)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    context.startForegroundService(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                    kibanaReport("showFinish failed: $e")
                }
            } else {
                context.startService(this)
            }
        }
    }
}

/**
 * Sent for each progress change; failures go only to LogUtils, not to kibanaReport as in the other
 * helpers.
 */
fun updateServiceProgress(
    context: Context,
    title: String?,
    content: String?,
    progress: Double?
) {
    val director = m__m
    if (director != null && director.isRedirect(4)) {
        director.invocationDispatch(4, null, context, title, content, progress)
    } else {
        Intent(context, LiveService::class.java).apply {
            putExtra("notification_title", title)
            putExtra("notification_content", content)
            putExtra("notification_progress", progress)
            putExtra(LiveService.STATE, Action.UPDATE_PROGRESS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    context.startForegroundService(this)
                } catch (e: Exception) {
                    LogUtils.d("download service update progress failed: $e")
                }
            } else {
                context.startService(this)

            }
        }
    }
}
