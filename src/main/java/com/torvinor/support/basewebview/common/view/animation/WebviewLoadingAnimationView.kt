/*
 * Full-screen loading screen with an orientation-dependent background and a centred spinning icon.
 * startLoadingAnimation only attaches the view to parentView. Attaching triggers
 * onAttachedToWindow, which fades the background in and spins and grows the icon.
 * loadingSuccessAnimation and loadingErrorAnimation add shrink and fade-out steps to the running
 * sets, then remove the view after defaultDuration. forceRemoveFromParent detaches at once with no
 * animation.
 */
package com.torvinor.support.basewebview.common.view.animation

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.torvinor.support.basewebview.common.view.WebviewEventListener
import com.landaren.combo.framework.ComboInternal

@SuppressLint("ViewConstructor")
class WebviewLoadingAnimationView(context: Context, private var parentView: ViewGroup) : RelativeLayout(context), WebviewEventListener {

    /**
     * Duration in milliseconds of every fade and scale step, and of the delay before removal.
     */
    private val defaultDuration: Long = 170

    private val currentView: RelativeLayout
    private var imageView: ImageView
    /**
     * Rebuilt on each attach. The exit animations are appended to whichever instance is current.
     */
    private var iconAnimationSet: AnimationSet
    private var backgroundAnimationSet: AnimationSet
    /**
     * One instance, reused in each new icon set, so every attach restarts the same endless spin.
     */
    private var rotateAnimation: RotateAnimation

    init {
        currentView = this
        // Picks the portrait or landscape background by the orientation at construction time only.
        currentView.background = DrawableUtils.getDrawable(context, if (ScreenUtils.isPortrait(context)) "sdk/img/webview_bg_loading_v_default.png" else "sdk/img/webview_bg_loading_default.png")
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView = ImageView(context)
        LayoutParams(ScreenUtils.getPx(context, 90), ScreenUtils.getPx(context, 90)).apply {
            imageView.layoutParams = this
            addRule(CENTER_IN_PARENT)
        }
        imageView.setImageDrawable(DrawableUtils.getDrawable(context, "sdk/img/webview_loading_animation_icon_default.png", ScreenUtils.getPx(context, 90), ScreenUtils.getPx(context, 90)))
        addView(imageView)
        iconAnimationSet = AnimationSet(false)
        backgroundAnimationSet = AnimationSet(false)
        // Going from 360 to 0 degrees turns counter-clockwise about the icon centre, one linear
        // turn every 2000 ms, repeating forever.
        rotateAnimation = RotateAnimation(360f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).also {
            it.repeatCount = Animation.INFINITE
            it.duration = 2000L
            it.interpolator = LinearInterpolator()
        }
    }

    override fun startShowWebviewAnimation() {
        super.startShowWebviewAnimation()
    }

    fun forceRemoveFromParent() {
        // Acts only when attached to parentView. The background drawable is dropped before the
        // view is detached.
        if (currentView.parent != parentView) {
            return
        }
        currentView.background = null
        parentView.removeView(currentView)
    }

    override fun startLoadingAnimation() {
        // Only attaches the view; the animations themselves start in onAttachedToWindow.
        if (!ComboInternal.info().webviewAnimationEnable) {
            return
        }
        // Without this guard, a second call would add the view again while it already has a
        // parent, which Android rejects with an exception.
        if (currentView.parent == null) {
            parentView.addView(currentView)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Fresh sets on each attach start from alpha 0 and scale 0. Exit animations appended
        // earlier to the old sets are not carried into them.
        currentView.clearAnimation()
        backgroundAnimationSet = AnimationSet(false)
        backgroundAnimationSet.addAnimation(initBackgroundAlphaAnimation(0f, 1f))
        currentView.startAnimation(backgroundAnimationSet)

        imageView.clearAnimation()
        iconAnimationSet = AnimationSet(false)
        iconAnimationSet.addAnimation(rotateAnimation)
        // AnimationSet(false) lets the linear spin keep its own interpolator while the icon grows
        // from 0 to full size over 170 ms.
        iconAnimationSet.addAnimation(initScaleAnimation(0f, 1f))
        imageView.startAnimation(iconAnimationSet)
    }

    override fun loadingSuccessAnimation() {
        // If the view was never attached, there is nothing to dismiss.
        if (currentView.parent == null) {
            return
        }
        // Adds a 1→0 shrink and a 1→0 fade; removal follows 170 ms later.
        iconAnimationSet.addAnimation(initScaleAnimation())
        backgroundAnimationSet.addAnimation(initBackgroundAlphaAnimation())
        clearLoadingAnimationView()
    }

    override fun loadingErrorAnimation() {
        if (currentView.parent == null) {
            return
        }
        // Same exit as success.
        iconAnimationSet.addAnimation(initScaleAnimation())
        backgroundAnimationSet.addAnimation(initBackgroundAlphaAnimation())
        clearLoadingAnimationView()
    }

    private fun clearLoadingAnimationView() {
        // Skips when the view is under some other parent; only removal from parentView is handled.
        if (currentView.parent != parentView) {
            return
        }
        // After 170 ms, the length of the exit steps, this stops both animations, including the
        // endless spin, and detaches the view.
        postDelayed({
            imageView.clearAnimation()
            currentView.clearAnimation()
            parentView.removeView(currentView)
        }, defaultDuration)
    }

    // 以图标中心为动画的缩放中心
    private fun initScaleAnimation(startSize: Float = 1f, endSize: Float = 0f, d: Long = defaultDuration): ScaleAnimation {
        // The defaults give the exit shrink from 1 to 0. The pivot is half of getPx(context, 90)
        // in absolute pixels, e.g. 270 gives 135, the centre of the icon box. fillAfter holds the
        // final scale.
        return ScaleAnimation(startSize, endSize, startSize, endSize, ScaleAnimation.ABSOLUTE, (ScreenUtils.getPx(context, 90) / 2).toFloat(),
                ScaleAnimation.ABSOLUTE, (ScreenUtils.getPx(context, 90) / 2).toFloat()
        ).apply {
            duration = d
            interpolator = LinearInterpolator()
            fillAfter = true
        }
    }


    /**
     * The defaults give the exit fade from 1 to 0 over 170 ms. fillAfter keeps the final alpha
     * until the animation is cleared.
     */
    private fun initBackgroundAlphaAnimation(startAlpha: Float = 1f, endAlpha: Float = 0f, d: Long = defaultDuration): AlphaAnimation {
        return AlphaAnimation(startAlpha, endAlpha).apply {
            duration = d
            fillAfter = true
        }

    }
}
