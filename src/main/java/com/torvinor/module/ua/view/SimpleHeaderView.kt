/*
 * Builds a title bar as a RelativeLayout with a back button on the left, a centred title and a
 * close button on the right, all created in the constructor. Button widths depend on the
 * orientation read once at construction, and every size goes through getPx. Clicks call
 * backListener and closeListener at click time, so callers can assign them any time after
 * construction, and setHeader changes the title text later.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {

    /**
     * Defaults to a no-op, so a click before a caller assigns a handler does nothing.
     */
    var backListener: () -> Unit = {}

    var closeListener: () -> Unit = {}

    /**
     * title的控件
     */
    var title: TextView? = null

    init {
        //  返回键
        val goBack = ImageView(context)
        // Width is chosen from the orientation at construction only, 82 design units in portrait
        // or 114 in landscape; a later rotation does not resize the button.
        var layoutParams =
            if (isScreenOriatationPortrait(context)) {
                LayoutParams(
                    getPx(82),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                LayoutParams(
                    getPx(114),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        goBack.layoutParams = layoutParams
        goBack.setImageDrawable(
            DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    "sdk/img/webview_nav_left_default.png",
                    getPx(34), getPx(34)
                ),
                DrawableUtils.getDrawable(
                    context,
                    "sdk/img/webview_nav_left_pressed.png",
                    getPx(34), getPx(34)
                )
            )
        )

        goBack.scaleType = ImageView.ScaleType.CENTER_INSIDE
        goBack.setOnClickListener {
            backListener.invoke()
        }
        // The rule is added after the params are set on the view but before addView; it still
        // applies because the view holds this same params object. With no horizontal rule the
        // button stays at the parent's left edge.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        addView(goBack)
        //  title控件
        title = ViewUtils.createTextView(
            context,
            getPx(Text.SIZE_26),
            -0xcccccd, titleName
        )
        // A fresh params object is needed here, since changing the back button's object would also
        // change that button's layout.
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        title?.layoutParams = layoutParams
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(title)

        //  关闭键
        val close = ImageView(context)
        layoutParams =
            if (isScreenOriatationPortrait(context)) {
                LayoutParams(
                    getPx(92),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                LayoutParams(
                    getPx(124),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        close.layoutParams = layoutParams
        close.setImageDrawable(
            DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    "sdk/img/webview_nav_close_default.png",
                    getPx(34), getPx(34)
                ),
                DrawableUtils.getDrawable(
                    context,
                    "sdk/img/webview_nav_close_pressed.png",
                    getPx(34), getPx(34)
                )
            )
        )


        close.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Right alignment plus vertical centring puts the close button at the far edge, opposite
        // the back button.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        close.setOnClickListener {
            closeListener.invoke()
        }
        addView(close)
    }

    /**
     * 更新标题
     */
    fun setHeader(header: String) {
        // Does nothing while title is null.
        if (title != null) {
            title!!.text = header
        }
    }

    /**
     * Every size in this view is routed through ScreenUtils.getDesignPx with this view's context.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(
            context,
            px
        )
    }

    private fun isScreenOriatationPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}
