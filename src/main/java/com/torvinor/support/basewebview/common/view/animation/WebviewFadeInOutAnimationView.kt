/*
 * Shows a full-size coloured overlay that fades over the webview area to hide page changes.
 * startShowWebviewAnimation fades the overlay in and back out. At the opaque midpoint it makes the
 * hidden webview parent visible, then detaches itself after both phases. startHideAnimation only
 * fades the overlay in and leaves it in place, then runs a callback. Both return early when
 * animations are disabled in ComboInternal.info().
 */
package com.torvinor.support.basewebview.common.view.animation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout

import com.torvinor.support.base.UIConfigCenter
import com.torvinor.support.basewebview.common.view.WebviewEventListener
import com.landaren.combo.framework.ComboInternal

@SuppressLint("ViewConstructor")
class WebviewFadeInOutAnimationView(context: Context, private var parentView: ViewGroup, private var webviewParent: ViewGroup) : RelativeLayout(context), WebviewEventListener {

    companion object {
        /**
         * Length in milliseconds of one fade phase; a show cycle has two phases, 500 ms in all.
         */
        const val DEFAULT_DURATION = 250L
    }

    private val currentView: RelativeLayout = this

    init {
        currentView.isClickable = false
        currentView.setBackgroundColor(UIConfigCenter.Colors.WEBVIEW_FADE_ANIMATION_COLOR)
        // Fills the parent when later added with addView, which takes these layout params.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    override fun startShowWebviewAnimation() {
        if (!ComboInternal.info().webviewAnimationEnable) {
            return
        }
        parentView.setBackgroundColor(Color.TRANSPARENT)
        webviewParent.visibility = View.INVISIBLE
        // The fade goes 0→1 over 250 ms, and REVERSE with repeatCount 1 replays it 1→0. The
        // overlay is therefore fully opaque at 250 ms.
        val animation: AlphaAnimation = AlphaAnimation(0f, 1f).apply {
            duration = DEFAULT_DURATION
            repeatMode = Animation.REVERSE
            repeatCount = 1
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                    // Runs at the opaque midpoint, so the webview is switched on while it is
                    // covered.
                    webviewParent.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
        }

        // 如果当前没被添加，则添加进去
        if (currentView.parent == null) {
            parentView.addView(currentView)
        }

        // 动画结束后移除
        postDelayed({
            // Fires after both phases (500 ms). The parent check skips removal if the overlay was
            // already detached or moved.
            if (currentView.parent == parentView) {
                parentView.removeView(currentView)
            }
        }, DEFAULT_DURATION * 2)

        startAnimation(animation)
    }

    override fun startLoadingAnimation() {
    }

    override fun loadingSuccessAnimation() {
    }

    override fun loadingErrorAnimation() {
    }


    // 用于处理将网页盖住后的展示动画
    fun startHideAnimation(animationFinishedListener: () -> Unit) {
        // With animations off, the callback still runs, immediately, so the caller always
        // continues.
        if (!ComboInternal.info().webviewAnimationEnable) {
            animationFinishedListener.invoke()
            return
        }
        val animation: AlphaAnimation = AlphaAnimation(0f, 1f).apply {
            duration = DEFAULT_DURATION
            // fillAfter keeps the overlay opaque after the fade. The overlay is not removed here,
            // so the page stays covered.
            fillAfter = true
        }
        if (currentView.parent == null) {
            parentView.addView(currentView)
        }
        // Fires at 250 ms, when the fade-in ends.
        postDelayed({
            animationFinishedListener.invoke()
        }, DEFAULT_DURATION)
        startAnimation(animation)
    }
}
