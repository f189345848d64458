/*
 * An image view that turns a finger lifted inside its bounds into performClick. It consumes every
 * ACTION_UP, so a release outside the view never reaches the default handling.
 */
package com.torvinor.module.notice.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.ImageView
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PicImageView(context: Context) : ImageView(context) {

    companion object {
        var m__m: RuntimeDirector? = null
    }

    override fun performClick(): Boolean {
        if (m__m != null && m__m!!.isRedirect(0)) {
            return m__m!!.invocationDispatch(0, this, ArrayHelper.EMPTY) as Boolean
        }
        return super.performClick()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (m__m != null && m__m!!.isRedirect(1)) {
            return m__m!!.invocationDispatch(1,this,event) as Boolean
        }

        if (event != null && event.action == MotionEvent.ACTION_UP) {
            // The bounds are strict, so a release exactly on the left or top edge (x or y equal to
            // 0) does not count as a click.
            if (event.x > 0 && event.x < width && event.y > 0 && event.y < height) {
                performClick()
            }

            // True is returned even when the release is outside the bounds, so no click fires
            // then.
            return true
        }
        // Every action other than ACTION_UP, and a null event, goes to the stock ImageView
        // handling.
        return super.onTouchEvent(event)
    }

}
