/*
 * A header bar built in code with a back button on the left, a centred title and a close button on
 * the right. Taps on the buttons call backListener and closeListener, which are read at tap time,
 * so they can be replaced after construction. Sizes are design pixels converted by getPx. The
 * button widths depend on the screen orientation at construction and are not recomputed
 * afterwards. Each accessor and method first checks the runtime director and forwards to it when
 * redirected.
 */
package com.torvinor.module.notice.view

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {

    companion object {
        var m__m: RuntimeDirector? = null
    }

    /**
     * The default lambda does nothing unless redirected; assign a new one to react to the back
     * button.
     */
    var backListener: (() -> Unit) = backListener@{
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, ArrayHelper.EMPTY)
            return@backListener Unit
        }
    }
        get() {
            if (m__m != null && m__m!!.isRedirect(0)) {
                return m__m!!.invocationDispatch(0, this, ArrayHelper.EMPTY) as () -> Unit
            }
            return field
        }
        set(value) {
            if (m__m != null && m__m!!.isRedirect(1)) {
                m__m!!.invocationDispatch(1, this, value)
                return Unit
            }
            field = value
        }
    /**
     * Like backListener, the default does nothing, so the close button is inert until a lambda is
     * assigned.
     */
    var closeListener: (() -> Unit) = closeListener@{
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, ArrayHelper.EMPTY)
            return@closeListener Unit
        }
    }
        get() {
            if (m__m != null && m__m!!.isRedirect(2)) {
                return m__m!!.invocationDispatch(2, this, ArrayHelper.EMPTY) as () -> Unit
            }
            return field
        }
        set(value) {
            if (m__m != null && m__m!!.isRedirect(3)) {
                m__m!!.invocationDispatch(3, this, value)
                return Unit
            }
            field = value
        }

    /**
     * Holds the text view created in init; setHeader writes through it.
     */
    var title: TextView? = null
        get() {
            if (m__m != null && m__m!!.isRedirect(4)) {
                return m__m!!.invocationDispatch(4, this, ArrayHelper.EMPTY) as TextView?
            }
            return field
        }
        set(value) {
            if (m__m != null && m__m!!.isRedirect(5)) {
                m__m!!.invocationDispatch(5, this, value)
                return Unit
            }
            field = value
        }

    /**
     * Children are added in order: back, then title, then close. A RelativeLayout draws later
     * children on top, so the close button overlaps the title if they meet.
     */
    init {
        val backBtn = ImageView(context)
        // The back button is 82 design px wide in portrait and 114 in landscape. Its icon stays 34
        // px, so the rest is extra touch area.
        val backBtnParams = if (isScreenOriatationPortrait(context)) {
            LayoutParams(getPx(82), ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            LayoutParams(getPx(114), ViewGroup.LayoutParams.MATCH_PARENT)
        }
        backBtn.layoutParams = backBtnParams
        // Combines the default and pressed arrow icons, each scaled to 34x34 design px.
        backBtn.setImageDrawable(
            DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIcon("sdk/img/webview_nav_left_default.png"),
                    getPx(34),
                    getPx(34)
                ), DrawableUtils.getDrawable(
                    context,
                    Icon.getIcon("sdk/img/webview_nav_left_pressed.png"),
                    getPx(34),
                    getPx(34)
                )
            )
        )

        // CENTER_INSIDE keeps the icon centred in the wider touch area without enlarging it.
        backBtn.scaleType = ImageView.ScaleType.CENTER_INSIDE

        backBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (m__m != null && m__m!!.isRedirect(0)) {
                    m__m!!.invocationDispatch(0, this, *arrayOf(v))
                    return
                }
                // The property is read on each tap, so the lambda current at click time runs.
                backListener.invoke()
            }
        })

        // The rule is added to the same params object already attached to the button, so it
        // applies when the view is added.
        backBtnParams.addRule(CENTER_VERTICAL)
        addView(backBtn)

        // The Long colour literal is narrowed with toInt, which keeps the ARGB bits of opaque dark
        // grey.
        var titleText = ViewUtils.createTextView(context, getPx(Text.SIZE_24), 0xFF333333.toInt(), titleName)
        val titleTextParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        title = titleText
        title?.let {
            it.layoutParams = titleTextParams
        }

        // CENTER_IN_PARENT centres the title over the whole bar and ignores the buttons, so a long
        // title can run beneath them.
        titleTextParams.addRule(CENTER_IN_PARENT)
        addView(title)
        val closeBtn = ImageView(context)
        // The close button is 92 design px wide in portrait and 124 in landscape.
        val closeBtnParams = if (isScreenOriatationPortrait(context)) {
            LayoutParams(getPx(92), ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            LayoutParams(getPx(124), ViewGroup.LayoutParams.MATCH_PARENT)
        }
        closeBtn.layoutParams = closeBtnParams
        closeBtn.setImageDrawable(
            DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIcon("sdk/img/webview_nav_close_default.png"),
                    getPx(34),
                    getPx(34)
                ), DrawableUtils.getDrawable(
                    context,
                    Icon.getIcon("sdk/img/webview_nav_close_pressed.png"),
                    getPx(34),
                    getPx(34)
                )
            )
        )
        closeBtn.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // Pins the close button to the right edge; without this rule it would sit at the left,
        // over the back button.
        closeBtnParams.addRule(ALIGN_PARENT_RIGHT)
        closeBtnParams.addRule(CENTER_VERTICAL)

        closeBtn.setOnClickListener(object :  View.OnClickListener {
            override fun onClick(v: View?) {
                if (m__m != null && m__m!!.isRedirect(0)) {
                    m__m!!.invocationDispatch(0, this, *arrayOf(v))
                    return
                }
                closeListener.invoke()
            }
        })
        addView(closeBtn)
    }

    /**
     * Does nothing when title is null.
     */
    fun setHeader(header: String) {
        if (m__m != null && m__m!!.isRedirect(6)) {
            m__m!!.invocationDispatch(6, this, header)
            return Unit
        }
        title?.text = header
    }

    /**
     * Converts a design pixel value to device pixels using the context's screen.
     */
    private fun getPx(px: Int): Int {
        if (m__m != null && m__m!!.isRedirect(7)) {
            return m__m!!.invocationDispatch(7, this, px) as Int
        }
        return ScreenUtils.getDesignPx(context, px)
    }

    /**
     * Anything other than ORIENTATION_PORTRAIT, including an undefined orientation, counts as
     * landscape here.
     */
    private fun isScreenOriatationPortrait(context: Context): Boolean {
        if (m__m != null && m__m!!.isRedirect(8)) {
            return m__m!!.invocationDispatch(8, this, context) as Boolean
        }
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

}
