/*
 * Shows a full-screen overlay with a centered progress spinner that fills its parent.
 */
package com.torvinor.framework.view

import android.content.Context
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

class FullScreenProgress(context: Context) : RelativeLayout(context) {

    private lateinit var progressBar: ProgressBar

    init {
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Being clickable makes the overlay take touches, so they do not reach views underneath.
        isClickable = true
        layoutParams = lp
        progressBar = ProgressBar(context)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        progressBar.layoutParams = layoutParams
        // The rule is added after assignment, which still works because both refer to the same
        // params object.
        layoutParams.addRule(CENTER_IN_PARENT)
        addView(progressBar)
    }


}
