/*
 * Counts rapid repeated clicks: each enable() call compares the uptime clock with the previous
 * call and returns true once times clicks in a row each arrive within interval ms of the one
 * before. The counter and last time are kept per instance, so each instance tracks one stream of
 * clicks. When isRedirect(0) on the matching m__m is true, setUp and enable return
 * invocationDispatch(0, …) instead.
 */
package com.landaRen.support.utils

import android.os.SystemClock
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.JvmStatic

class ClickKit private constructor(
    @JvmField val times: Int,
    @JvmField val interval: Int
) {
    @JvmField
    var lastClickTime = 0L
    @JvmField
    var clickTimes = 0

    object ClickManager {
        @JvmField
        var m__m: RuntimeDirector? = null
        @JvmStatic
        fun setUp(times: Int, interval: Int): ClickKit {
            return if (m__m?.isRedirect(0) ?: false) {
                m__m?.invocationDispatch(0, null, times, interval) as ClickKit
            } else {
                ClickKit(times, interval)
            }
        }
    }

    fun enable(): Boolean {
        return if (m__m?.isRedirect(0) ?: false) {
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Boolean
        } else {
            val longTime = SystemClock.uptimeMillis()
            // 先取上次点击时间计算间隔，再记录本次时间
            val diffTime = longTime - lastClickTime
                .apply {
                    lastClickTime = longTime
                }
            // The check is inclusive. With times 3 and interval 500, clicks at 0, 200 and 400 ms
            // give false, false, true. The reset to 1 then lets a fifth quick click fire again.
            if (diffTime <= this.interval) {
                clickTimes++
                if (clickTimes >= times) {
                    return true.apply {
                        clickTimes = 1
                    }
                }
                return false
            }
            clickTimes = 1
            return false
        }
    }
    companion object{
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
