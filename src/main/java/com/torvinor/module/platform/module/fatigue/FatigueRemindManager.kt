package com.torvinor.module.platform.module.fatigue

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.torvinor.module.platform.PlatformApiServer

/**
 * Reminds the player of the time played: once a login's settings are set by init, start begins the
 * count when the game is entered, and after every interval of play the reminder is shown. Time in
 * the background does not count (pause / resume); stop ends the count at logout.
 */
object FatigueRemindManager {

    private val handler = Handler(Looper.getMainLooper())

    private var entity: PlatformApiServer.FatigueRemindEntity? = null

    // Play time counted before the last pause, and when the running part began (0 when not running).
    private var playedMillis = 0L
    private var runningSince = 0L
    private var started = false
    private var context: Context? = null

    private val remindRunnable = Runnable { remind() }

    fun init(entity: PlatformApiServer.FatigueRemindEntity?) {
        stop()
        this.entity = entity
    }

    fun start(context: Context) {
        if (!isEnable() || started) {
            return
        }
        this.context = context.applicationContext
        started = true
        playedMillis = 0L
        run()
    }

    fun pause() {
        if (!started || runningSince == 0L) {
            return
        }
        handler.removeCallbacks(remindRunnable)
        playedMillis += SystemClock.elapsedRealtime() - runningSince
        runningSince = 0L
    }

    fun resume(context: Context) {
        if (!started || runningSince != 0L) {
            return
        }
        this.context = context.applicationContext
        run()
    }

    fun stop() {
        handler.removeCallbacks(remindRunnable)
        started = false
        playedMillis = 0L
        runningSince = 0L
    }

    private fun isEnable(): Boolean {
        val entity = entity ?: return false
        return entity.isEnable && entity.interval > 0
    }

    private fun intervalMillis(): Long = (entity?.interval ?: 0) * 60_000L

    // Schedules the next reminder at the next whole interval of play time.
    private fun run() {
        runningSince = SystemClock.elapsedRealtime()
        val interval = intervalMillis()
        handler.postDelayed(remindRunnable, interval - playedMillis % interval)
    }

    private fun remind() {
        playedMillis += SystemClock.elapsedRealtime() - runningSince
        val minutes = playedMillis / 60_000L
        val message = entity?.message
        context?.let {
            Toast.makeText(
                it,
                if (message.isNullOrEmpty()) "您已游戏${minutes}分钟，请注意休息" else message,
                Toast.LENGTH_LONG
            ).show()
        }
        run()
    }
}
