/*
 * Shows a notice picture in a dialog whose content and behaviour come from a view picked by screen
 * orientation when the dialog is built. The constructor gives that view the URL, ids, mode and
 * countdown plus two callbacks. The load-result callback sets isReady and passes the result to
 * onLoadResult. The close callback passes its flag to the listener from setCloseListener. Touch,
 * back-press and safe-inset events go to that view, and show(report) starts its timer and can
 * report the picture as consumed.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.torvinor.module.notice.view.INoticePicView
import com.torvinor.module.notice.view.NoticePicLandscapeView
import com.torvinor.module.notice.view.NoticePicPortraitView

class NoticePicDialog(
    activity: Activity,
    val url: String,
    uniWebview: String,
    val id: Int,
    val mode: Int,
    private val previewCountdown: Int = 0,
    private val onLoadResult: (Boolean, NoticePicDialog) -> Unit,
) : BaseDialog(activity) {

    var isReady = false

    private var noticePicView: INoticePicView? = null

    init {
        // Orientation is read only here, so the chosen layout stays for the dialog's lifetime.
        noticePicView = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            NoticePicPortraitView(activity, this)
        } else {
            NoticePicLandscapeView(activity, this)
        }
        noticePicView?.init(
            url,
            uniWebview,
            id,
            mode,
            previewCountdown,
            {
                isReady = it
                onLoadResult(it, this)
            },
            {
                // closeListener is read when the view signals a close, not now, so a listener set
                // after construction still gets the call.
                closeListener?.invoke(it)
            }
        )
        prepareWindow()
        setContentView(createContentView())
        hideSystemUI()
    }

    fun showWithAnimator() {
        val imageView = noticePicView!!.imageView()
        // Hidden until the animation starts so the picture does not flash at full size and
        // opacity; the listener shows it at the start of the 300 ms fade from 0 to 1 and scale
        // from 0.9 to 1.
        imageView.visibility = View.GONE
        val alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f)
        val scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.9f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.9f, 1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        animatorSet.playTogether(alpha, scaleX, scaleY)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                imageView.visibility = View.VISIBLE
            }
        })
        animatorSet.start()
    }

    private var closeListener: ((Boolean) -> Unit)? = null

    fun setCloseListener(closeListener: (Boolean) -> Unit) {
        this.closeListener = closeListener
    }

    fun show(report: Boolean) {
        super.show()
        val window = window
        // Returning here leaves the dialog shown but skips the timer, the system UI hiding and the
        // consume report.
        if (window == null || window.decorView == null) {
            return
        }
        if (activity == null || activity?.isFinishing == true) {
            return
        }
        // Not focusable while the timer starts and the system UI is hidden, then focusable again
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        noticePicView?.startTimer()
        hideSystemUI()
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        if (report) {
            NoticePicHandler.getInstance().consumeAlertPic(id)
        }
    }

    private fun createContentView(): View {
        val view = noticePicView?.createContentView()
        if (view != null) {
            return view
        }
        // Empty layout used when the view supplies no content.
        return RelativeLayout(activity!!.applicationContext)
    }

    override fun showSafeInsetHeight(height: Int) {
        super.showSafeInsetHeight(height)
        noticePicView?.showSafeInsetHeight(height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return noticePicView?.onTouchEvent(event) ?: false
    }

    override fun onBackPressed() {
        // With a null view the back press is ignored; only a false result from the view lets the
        // default handling run.
        val result = noticePicView?.onBackPressed() ?: return
        if (!result) {
            super.onBackPressed()
        }
    }
}
