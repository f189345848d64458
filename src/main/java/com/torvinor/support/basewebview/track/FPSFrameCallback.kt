/*
 * Counts frames from Choreographer callbacks. It keeps the timestamps from the last ten seconds
 * and counts each window of roughly one second whose frame count falls below 15, 30 or 45. doFrame
 * posts itself again on every frame, so once posted it keeps running until it is removed.
 * getFpsData reads the stored timestamps to compute an average frame rate and reports the three
 * counts alongside it.
 */
package com.torvinor.support.basewebview.track

import android.view.Choreographer
import com.landaRen.support.utils.LogUtils

class FPSFrameCallback: Choreographer.FrameCallback {

    //一秒的纳秒数
    private val nanoTimePerSecond = 1000000000

    //获取10s内的帧
    private val nanoTimeTenSecond = 10000000000

    private val frameTimeList = arrayListOf<Long>()

    /**
     * Position of the frame that started the current window of about one second; it must shift
     * down whenever older entries are removed from the front.
     */
    private var oneSecondAgoIndex: Int = 0

    private var fpsLowerThen15Count = 0
    private var fpsLowerThen30Count = 0
    private var fpsLowerThen45Count = 0

    override fun doFrame(frameTimeNanos: Long) {
        frameTimeList.add(frameTimeNanos)

        // Old timestamps are dropped until the list covers no more than ten seconds, even after
        // a long gap between frames.
        while ((frameTimeNanos - frameTimeList.first()) > nanoTimeTenSecond) {
            frameTimeList.removeFirst()
            // 列表整体前移，索引随之前移
            if (oneSecondAgoIndex > 0) {
                oneSecondAgoIndex--
            }
        }

        // A window closes on the first frame more than one second after its start frame. For
        // example, 20 frames since the start gives a difference of 20, which is counted under 30
        // and 45 but not under 15.
        if (frameTimeList.lastIndex > oneSecondAgoIndex &&
            (frameTimeNanos - frameTimeList[oneSecondAgoIndex])
            > nanoTimePerSecond
        ) {
            if (frameTimeList.lastIndex - oneSecondAgoIndex < 15) {
                fpsLowerThen15Count++
            }
            if (frameTimeList.lastIndex - oneSecondAgoIndex < 30) {
                fpsLowerThen30Count++
            }
            if (frameTimeList.lastIndex - oneSecondAgoIndex < 45) {
                fpsLowerThen45Count++
            }
            oneSecondAgoIndex = frameTimeList.lastIndex
        }

        Choreographer.getInstance().postFrameCallback(this)
    }

    fun getFpsData(fpsData: (data:Long, moreData: String) -> Unit, fail: () -> Unit) {
        LogUtils.v("getFpsData")
        try {
            val dataList = arrayListOf<Long>()
            dataList.addAll(frameTimeList)
            // Fails when fewer than two timestamps exist, since no interval can be measured.
            if (dataList.lastIndex <= 0) {
                fail()
                return
            }

            val intervalSecond = (frameTimeList.last() - frameTimeList.first()) / nanoTimePerSecond
            if (intervalSecond <= 0) {
                fail()
                return
            }
            // Integer division truncates the interval to whole seconds, so 9.9 s becomes 9, and
            // 590 frames over that span reports 65.
            val fps = frameTimeList.size / intervalSecond
            fpsData(fps,"${fpsLowerThen15Count}:${fpsLowerThen30Count}:${fpsLowerThen45Count}")
        } catch (e: Exception) {
            fail()
            LogUtils.e("getFpsData except,error is $e")
        }
    }
}
