/*
 * A countdown that stores the whole seconds left on the portrait view at each tick. When it ends,
 * it hides the countdown text and sets the remaining count to zero.
 */
package com.torvinor.module.notice.view

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class NoticePicPortraitViewCreatePreNoticeCountClosure(private val portrait: NoticePicPortraitView, private val countDownTextView: TextView, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

    companion object {
        var m__m: RuntimeDirector? = null
    }

    override fun onTick(millisUntilFinished: Long) {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, *arrayOf(millisUntilFinished))
            return Unit
        }
        // Integer division truncates, so 2999 ms left is stored as 2.
        portrait.countDownLeft = millisUntilFinished / 1000
    }

    override fun onFinish() {
        if (m__m != null && m__m!!.isRedirect(1)) {
            m__m!!.invocationDispatch(1, this, ArrayHelper.EMPTY)
            return Unit
        }
        // The text is hidden before the count is zeroed, so a zero count means the label is
        // already gone.
        countDownTextView.visibility = View.GONE
        portrait.countDownLeft = 0L
    }
}
