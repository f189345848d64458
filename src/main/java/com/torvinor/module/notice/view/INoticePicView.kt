/*
 * Contract for a picture notice view shown in a dialog: init takes the image url, uniwebview
 * string, ids and callbacks, and createContentView builds the view.
 */
package com.torvinor.module.notice.view

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

interface INoticePicView {

    fun init(
        url: String,
        uniwebview: String,
        id: Int,
        mode: Int,
        previewCountdown: Int = 0,
        onLoadResult: (result: Boolean) -> Unit,
        closeListener: (isCloseBtn: Boolean) -> Unit
    )

    fun createContentView(): View

    fun imageView(): ImageView

    fun onBackPressed(): Boolean

    fun showSafeInsetHeight(height: Int)

    fun onTouchEvent(event: MotionEvent): Boolean

    /**
     * Empty by default; implementers may leave it alone.
     */
    fun startTimer(){}

}
