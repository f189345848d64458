/*
 * Drives FPS sampling for one WebView. A background HandlerThread wakes every ten seconds and
 * posts a report to the main thread. There, the frame data is sent to WebViewTracker as native
 * statistics, or the JS statistics are requested instead when no usable data exists. startTimer
 * and closeTimer are guarded by hasStart, so repeated calls do nothing, and both return early when
 * tracking is disabled.
 */
package com.torvinor.support.basewebview.track

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Choreographer
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils

class FPSTimer(webView: WebView, webViewID: String, webViewType: Int) {

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    private val fpsCounter = FPSFrameCallback()

    private var hasStart = false

    init {
        LogUtils.v("init")
    }

    private val mainThreadRunnable = object : Runnable {
        override fun run() {
            // Real frame data is reported natively, and WebViewTracker's JS statistics are
            // requested when getFpsData fails.
            fpsCounter.getFpsData(
                fpsData = { data, moreData ->
                    WebViewTracker.fpsStatisticsNative(
                        webView,
                        data,
                        moreData,
                        webViewID,
                        webViewType
                    )
                }, fail = {
                    WebViewTracker.fpsStatisticsJS(webView, webViewID, webViewType)
                })
        }
    }

    private var timerThread: HandlerThread? = null

    private lateinit var timerHandler: Handler

    private val timerRunnable = object : Runnable {
        override fun run() {
            mainThreadHandler.post(mainThreadRunnable)
            //10s获取一次fps数据
            timerHandler.postDelayed(this, 10000L)
        }
    }

    fun startTimer() {
        if (!WebViewTracker.enableTrack()) return

        LogUtils.v("startTimer,$hasStart")
        if (hasStart) {
            return
        }
        hasStart = true
        val thread = HandlerThread("FPSCount").apply { start() }
        timerThread = thread
        timerHandler = Handler(thread.looper)
        // The first report comes ten seconds after start, giving the frame list a full window to
        // fill.
        timerHandler.postDelayed(timerRunnable, 10000L)
        Choreographer.getInstance().postFrameCallback(fpsCounter)
    }

    fun closeTimer() {
        if (!WebViewTracker.enableTrack()) return

        LogUtils.v("closeTimer,$hasStart")
        if (!hasStart) {
            return
        }
        timerHandler.removeCallbacks(timerRunnable)
        timerThread?.quitSafely()
        timerThread = null
        Choreographer.getInstance().removeFrameCallback(fpsCounter)
        // One final report is posted after stopping, so the last partial period still gets
        // reported.
        mainThreadHandler.post(mainThreadRunnable)
        hasStart = false
    }
}
