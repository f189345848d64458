/*
 * Builds a confirmation panel with a centered notice text above a row of two equal-width buttons,
 * all sized through getPx. Construction runs init, which builds the content box, calls
 * createBottomView for the button row, then applies the font and finally the optional italic style
 * to the left button. Clicks are routed to the mutable leftCallback and rightCallback properties,
 * so callers can assign them after construction.
 */
package com.torvinor.framework.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo

/**
 * @Description    ：两个按钮布局
 */
class EnsureTwoBtnLayout(context: Context, val notice: String, val leftBtn: String, val rightBtn: String) : RelativeLayout(context) {

    /**
     * Stays null until createBottomView assigns it during init, so the italic step in init must
     * run after that call.
     */
    var btLeft: TextView? = null
    /**
     * Defaults to a no-op; the click listener reads this property at click time, so a later
     * reassignment still takes effect.
     */
    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}

    init {
        init(notice, leftBtn, rightBtn)
    }

    private fun init(notice: String, leftBtn: String, rightBtn: String) {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        // Padding, width and text sizes are design values passed through getPx, for example 48 on
        // each side, not raw pixels.
        content.setPadding(getPx(48), getPx(48), getPx(48), getPx(48))
        // Fixed design width of 580 with wrapped height; CENTER_IN_PARENT keeps the box centered
        // in this RelativeLayout.
        var lp = RelativeLayout.LayoutParams(getPx(580), RelativeLayout.LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)

        content.background = DrawableUtils.createNinePatch(context, "sdk/img/m_alert_bg_secondary_default.png")
        content.layoutParams = lp

        val tvNotice = TextView(context)
        tvNotice.gravity = Gravity.CENTER
        tvNotice.text = notice
        tvNotice.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        content.addView(tvNotice)

        content.addView(createBottomView(leftBtn, rightBtn))

        addView(content)

        // Runs only after every child is added, so applyFont receives the complete view tree under
        // this layout.
        setFont()

        if (SDKInfo.isNap) {
            // Takes the left button's current typeface as the base, so the italic style builds on
            // whatever setFont left in place.
            btLeft?.setTypeface(btLeft?.getTypeface(), Typeface.ITALIC)
        }
    }

    private fun createBottomView(leftBtn: String, rightBtn: String): LinearLayout {
        val lly = LinearLayout(context)
        // Row height of 80 design units; the half-circle background below is built with the same
        // 80 so its ends match the row.
        var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(80))
        lp.topMargin = getPx(40)
        lly.layoutParams = lp

        btLeft = TextView(context)
        // Both buttons use weight 1, so they split the row equally; the 16 right margin here plus
        // 16 left margin on the right button leaves a 32-unit gap.
        var ll = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        ll.rightMargin = getPx(16)
        btLeft?.layoutParams = ll
        btLeft?.setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
        btLeft?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        btLeft?.gravity = Gravity.CENTER
        btLeft?.text = leftBtn
        if (DrawableUtils.isHalfCircleMainButton(context)) {
            btLeft?.background = DrawableUtils.newSelector(
                    DrawableUtils.createHalfCircleNinePatch(context, "sdk/img/m_btn_secondary_default.png", getPx(80)),
                    DrawableUtils.createHalfCircleNinePatch(context, "sdk/img/m_btn_secondary_pressed.png", getPx(80)))
        } else {
            btLeft?.background = DrawableUtils.newSelector(DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_default.png"),
                DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_pressed.png"))
        }
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // The stateListAnimator property only exists from API level 21, hence the version
            // check.
            btLeft?.stateListAnimator = null
        }
        lly.addView(btLeft)
        btLeft?.setOnClickListener { leftCallback() }

        val rBtn = MainStyleButton(context)
        ll = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        ll.leftMargin = getPx(16)
        rBtn.layoutParams = ll
        rBtn.text = rightBtn
        rBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        lly.addView(rBtn)
        rBtn.setOnClickListener { rightCallback() }
        rBtn.setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
        return lly
    }

    /**
     * The parameter is a design value, not a pixel count; the result comes from
     * ScreenUtils.getDesignPx.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px.toFloat())
    }

    private fun setFont() {
        try {
            ComboFontManager.applyFont(this, ComboFontManager.getFontEntirePath(context), ComboFontManager.createTypeface(context))
        } catch (e: Exception) {
            // A font failure is only logged, leaving the layout usable with the default typeface.
            ComboLog.w("platform set font error", e)
        }
    }
}
