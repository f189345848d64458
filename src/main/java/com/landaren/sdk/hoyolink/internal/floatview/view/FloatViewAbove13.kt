/*
 * Shows a draggable floating "back" button, pinned to the left screen edge, on top of an activity
 * and reports touch, tap and swipe-away gestures through IFloatViewEvent. The outer layout only
 * hosts one BackButtonView. The inner view places itself from ScreenTools' screen size and notch
 * rectangle. Touch handling keeps the down position between calls: a drag moves the button through
 * its layout margins, a short touch counts as a tap, and release either snaps the button back to
 * the edge at the release height or, after a far enough left drag, asks the listener to hide it.
 */
package com.landaren.sdk.hoyolink.internal.floatview.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.landaren.sdk.hoyolink.internal.floatview.screentools.ScreenTools
import kotlin.math.abs
import kotlin.math.min

/**
 * Container whose only child is the back button; the activity it holds is read by the inner view
 * for screen size and notch lookups.
 */
internal class FloatViewAbove13(
    private var activity: Activity,
    private val buttonText: String,
    private val buttonBGColor: String?,
    private val buttonTextColor: String?,
    private val floatViewEvent: IFloatViewEvent?
) : RelativeLayout(activity) {

    private var backToAppButton: BackButtonView = BackButtonView(getContext())

    init {
        addView(backToAppButton)
    }

    /**
     * Later screen, notch and status-bar lookups use the replaced activity; the button is not
     * repositioned until its next attach, configuration change or touch.
     */
    fun updateActivity(activity: Activity){
        this.activity=activity
    }

    /**
     * Its position is kept in RelativeLayout margins: topMargin sets the vertical place and a
     * negative leftMargin slides it off the left edge.
     */
    inner class BackButtonView(context: Context) : RelativeLayout(context) {

        private val widthDp: Int = 68
        private val heightDp: Int = 24
        /**
         * 1 for portrait and 2 for landscape; null until the first placement, so that placement
         * always runs.
         */
        private var lastScreenOrientation: Int? = null
        private var liuHaiRect: Rect? = null

        /**
         * Stays true from ACTION_DOWN until the finger leaves the deviateToClick box, and decides
         * tap versus drag on release.
         */
        private var canClick: Boolean
        /*点击与移动的误差*/
        private val deviateToClick: Int

        private var downRawX: Int = 0
        private var downRawY: Int = 0
        private var downX: Int = 0
        private var downY: Int = 0
        /**
         * Ratio of the view top in raw screen pixels to its topMargin, taken at each ACTION_DOWN;
         * finger positions are divided by it to turn them back into margins.
         */
        private var yScale: Float

        init {
            isClickable = true
            // Runs before the children are added, so the button has its starting layout params as
            // soon as it exists.
            initLocation()

            val bgColor = try {
                // If parsing throws, the button falls back to blue and the error is only logged.
                Color.parseColor(buttonBGColor) // #AARRGGBB
            } catch (e: Exception) {
                Log.d("HoYoLink", "parse bg color error use default:$e")
                Color.BLUE
            }

            val screenHeight = ScreenTools.getScreenHeight(activity)
            // Half the screen height is far more than the button height, so the right-hand corners
            // become fully round.
            val radius = (screenHeight / 2).toFloat()
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // Radii pairs go top-left, top-right, bottom-right, bottom-left, so only the right
                // side is rounded and the flat side sits against the left edge.
                cornerRadii = floatArrayOf(0F, 0F, radius, radius, radius, radius, 0F, 0F)
                setColor(bgColor)
            }
            val textColor = try {
                Color.parseColor(buttonTextColor) // #AARRGGBB
            } catch (e: Exception) {
                Log.d("HoYoLink", "parse text color error use default:$e")
                Color.WHITE
            }
            try {
                // Looked up by name; the arrow is tinted with the text color, and any failure
                // leaves the button with only its label.
                val imageId = context.resources.getIdentifier(
                    "hoyolink_arrow_back_round",
                    "drawable",
                    context.packageName
                )
                val imageSize = ScreenTools.getDp2px(16)
                val paddingLeft = ScreenTools.getDp2px(2)
                addView(
                    ImageView(context).apply {
                        layoutParams = LayoutParams(
                            imageSize,
                            imageSize
                        ).apply {
                            leftMargin = paddingLeft
                            addRule(CENTER_VERTICAL)
                        }
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(imageId)
                        setColorFilter(textColor)
                    }
                )
            } catch (e: Exception) {
                Log.d("HoYoLink", "get resource id error:$e")
            }
            addView(TextView(context).apply {
                // The given button text is shown after a fixed prefix.
                text = "返回$buttonText"
                setTextColor(textColor)
                gravity = Gravity.CENTER
                includeFontPadding = false
                textSize = 10F
                isSingleLine = true
                // The 18dp left margin leaves room for the 16dp arrow icon, which starts 2dp from
                // the left edge.
                val paddingLeft = ScreenTools.getDp2px(18)
                val paddingRight = ScreenTools.getDp2px(8)
                layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    leftMargin = paddingLeft
                    rightMargin = paddingRight
                    addRule(CENTER_VERTICAL)
                }
            })


            canClick = true
            /*点击误差范围*/
            deviateToClick = ScreenTools.getDp2px(5)
            yScale = 1F
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // initLocation only rebuilds the layout params on the first placement or after an
            // orientation change.
            initLocation()
            // The notch check runs after initLocation, so it is tested against the starting
            // position.
            liuHaiRect = ScreenTools.getLiuHaiRect(activity)
            notifyLiuHaiChangeWhenAttach()
        }

        override fun onConfigurationChanged(newConfig: Configuration?) {
            super.onConfigurationChanged(newConfig)
            initLocation()
        }

        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // The notch is read again on each press, so the drag and release logic uses the
            // current one.
            if (event?.action == MotionEvent.ACTION_DOWN) {
                liuHaiRect = ScreenTools.getLiuHaiRect(activity)
                floatViewEvent?.onTouchDown()
                canClick = true
                downX = event.x.toInt()
                downY = event.y.toInt()
                downRawX = transRawX(event).toInt()
                downRawY = transRawY(event).toInt()
                // Raw Y minus local Y is the view top in screen pixels. For example, rawY 700 and
                // y 20 give 680; with topMargin 600, yScale becomes about 1.13.
                val offsetY = downRawY - downY
                //读取原始 yScale
                layoutParams = (this.layoutParams as? LayoutParams)?.apply {
                    if (topMargin != 0 && offsetY != 0) {
                        yScale = abs(offsetY.toFloat()) / abs(topMargin.toFloat())
                        if (yScale == 0F) {
                            yScale = 1F
                        }
                    }
                }

            } else if (event?.action == MotionEvent.ACTION_MOVE) {
                // Subtracting the down offset inside the view keeps the same point of the button
                // under the finger.
                updatePointWhenMove(
                    transRawX(event).toInt() - downX,
                    transRawY(event).toInt() - downY
                )
                // Moving 5dp or more from the down point on either axis makes the gesture a drag
                // for the rest of the touch.
                if (transRawX(event).toInt() <= downRawX - deviateToClick || transRawX(event).toInt() >= downRawX + deviateToClick || transRawY(
                        event
                    ).toInt() <= downRawY - deviateToClick || transRawY(event).toInt() >= downRawY + deviateToClick
                ) {
                    canClick = false
                }

            } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                floatViewEvent?.onTouchUp()
                if (canClick) {
                    // A cancelled touch still reports onTouchUp but never counts as a tap.
                    if (event.action == MotionEvent.ACTION_UP) {
                        floatViewEvent?.onSingleTap()
                    }
                } else {
                    var offsetY = transRawY(event).toInt() - downY
                    val minTop = ScreenTools.getStatusBarHeight(context)
                    // Keeps the button top from going above the status bar height.
                    if (offsetY < minTop) {
                        offsetY = minTop
                    }
                    updatePointAfterTouchUp(transRawX(event).toInt() - downX, offsetY)
                }
                // Clears the down state so the next gesture starts fresh.
                downRawX = 0
                downRawY = 0
                downX = 0
                downY = 0
            }
            // The view is clickable, so the base handler consumes the stream and the later MOVE
            // and UP events still arrive here.
            return super.onTouchEvent(event)

        }


        private fun notifyLiuHaiChangeWhenAttach() {
            // Checks the starting position against the notch and moves the button off it: below
            // the notch in portrait, right of it in landscape.
            layoutParams = (this.layoutParams as? LayoutParams)?.apply {
                val originRect = Rect(
                    0,
                    topMargin,
                    getMinimumWidth(),
                    topMargin + height
                )
                liuHaiRect?.let { rect ->
                    if (originRect.intersect(rect)) {
                        if (ScreenTools.getScreenHeight(activity) > ScreenTools.getScreenWidth(
                                activity
                            )
                        ) {
                            //竖直方向
                            setMargins(0, topMargin + rect.bottom, 0, 0)
                        } else {
                            //水平方向
                            setMargins(rect.right, topMargin, 0, 0)
                        }
                    }
                }
            }
        }

        private fun initLocation() {
            Log.d("HoYoLink", "initLocation")
            val height = ScreenTools.getScreenHeight(activity)
            val width = ScreenTools.getScreenWidth(activity)
            // Orientation is judged from the screen size, not from the configuration.
            val currentOrientation = if (height > width) {
                1
            } else {
                2
            }
            val lastOrn = lastScreenOrientation
            if (lastOrn == null || currentOrientation != lastOrn) {
                val w = ScreenTools.getDp2px(widthDp)
                val h = ScreenTools.getDp2px(heightDp)
                layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, h
                ).apply {
                    minimumWidth = w
                    if (height > width) {
                        lastScreenOrientation = 1
                        // Portrait centers the button on the upper quarter line. For example,
                        // height 2400 and a 72px button give a top margin of 564. Landscape
                        // centers it on the half line.
                        setMargins(0, height / 4 - h / 2, 0, 0)
                    } else {
                        lastScreenOrientation = 2
                        setMargins(0, height / 2 - h / 2, 0, 0)
                    }
                }
            }

        }

        /**
         * 拖动结束后设置位置
         * @param x <0 左滑
         * @param y 离手后的顶部位置
         */
        private fun updatePointAfterTouchUp(x: Int, y: Int) {
            val viewWidth = width

            //左滑超过一半宽度触发钩子回调,否则一律按离手点贴边
            if (x < 0 && abs(x) >= viewWidth / 2) {
                floatViewEvent?.onScrollHide()
                return
            }

            // Otherwise leftMargin is set back to 0, so the button returns to the edge at the
            // release height.
            layoutParams = (this.layoutParams as? LayoutParams)?.apply {
                val originRect = Rect(
                    0,
                    (y / abs(yScale)).toInt(),
                    measuredWidth,
                    (y / abs(yScale)).toInt() + measuredHeight
                )
                liuHaiRect?.let { rawRect ->
                    val rect = Rect(
                        (rawRect.left / abs(yScale)).toInt(),
                        (rawRect.top / abs(yScale)).toInt(),
                        (rawRect.right / abs(yScale)).toInt(),
                        (rawRect.bottom / abs(yScale)).toInt()
                    )
                    if (originRect.intersect(rect)) {
                        if (ScreenTools.getScreenHeight(activity) > ScreenTools.getScreenWidth(
                                activity
                            )
                        ) {
                            //竖直方向
                            setMargins(0, (y / yScale).toInt() + rect.bottom, 0, 0)
                        } else {
                            //水平方向
                            setMargins(rect.right, (y / abs(yScale)).toInt(), 0, 0)
                        }
                    } else {
                        setMargins(0, (y / abs(yScale)).toInt(), 0, 0)
                    }
                }?: kotlin.run {
                    setMargins(0, (y / abs(yScale)).toInt(), 0, 0)
                }
            }
        }

        private fun updatePointWhenMove(x: Int, y: Int) {
            layoutParams = (this.layoutParams as? LayoutParams)?.apply {
                var lx = leftMargin
                // Only leftward drags change the horizontal position, and at most by the button's
                // own width; rightward drags keep the current left margin.
                if (x < 0) {
                    lx = 0 - min(abs(x), measuredWidth)
                }
                //左滑时向左移出，最多移出自身宽度
                setMargins(lx, (y / abs(yScale)).toInt(), 0, 0)
            }
        }

        private fun transRawX(event: MotionEvent): Float {
            return event.rawX
        }

        private fun transRawY(event: MotionEvent): Float {
            return event.rawY
        }

    }
}
