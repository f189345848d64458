/*
 * Helpers for the account UI: checking and masking an 11-digit phone number, estimating the soft
 * keyboard height from the visible window frame, mapping operator codes to display names, and
 * unwrapping a Context to its Activity.
 */
package com.landaren.platform.account.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import com.torvinor.support.basewebview.common.utils.ScreenUtils

import java.util.regex.Pattern

object Tools {

    /**
     * 判断是否是手机号
     */
    fun isPhone(phoneNumber: String): Boolean {
        return if (phoneNumber.isEmpty()) {
            false
        } else {
            // The pattern accepts exactly eleven ASCII digits and nothing else; CASE_INSENSITIVE
            // has no effect on digits.
            val pattern = Pattern.compile("^[0-9]{11}+$", Pattern.CASE_INSENSITIVE)
            pattern.matcher(phoneNumber).find()
        }
    }

    /**
     * 隐藏手机号中间四位
     * 12345678901 -> 123****8901
     */
    fun getAsteriskPhone(phoneNumber: String): String {
        // isPhone guarantees eleven characters, so both substrings stay in range; any other input
        // yields an empty string.
        return if (isPhone(phoneNumber)) {
            "${phoneNumber.substring(0, 3)}****${phoneNumber.substring(7, 11)}"
        } else {
            ""
        }
    }

    /**
     * 获取软键盘的高度
     */
    fun getSoftBoardHeight(activity: Activity): Int {
        val rectangle = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rectangle)
        val visibleHeight = rectangle.height()
        // A gap above 200 between screen height and visible height counts as an open keyboard, and
        // smaller gaps return 0; for example, screen 2400 and visible 1500 give 900.
        return if (ScreenUtils.getScreenHeight(activity) - visibleHeight > 200) {
            ScreenUtils.getScreenHeight(activity) - visibleHeight
        } else {
            0
        }
    }

    fun getOperatorName(type: String): String {
        return when (type) {
            "CMCC" -> "中国移动"
            "CTCC" -> "中国电信"
            "CUCC" -> "中国联通"
            else -> ""
        }
    }

    /**
     * 逐层findActivity
     */
    fun findActivity(context: Context): Activity? {
        return try {
            // Follows baseContext links recursively until it reaches an Activity or a context that
            // is not a wrapper.
            when (context) {
                is Activity -> context
                is ContextWrapper -> findActivity(context.baseContext)
                else -> null
            }
        } catch (e: Exception) {
            // A failure is reported as a warning alarm carrying the stack trace, and the result is
            // null.
            PorteLogUtils.reportWarning(e.stackTraceToString())
            null
        }
    }
}
