/*
 * Builds a tip box once, in the constructor. The box is a horizontal row centred horizontally and
 * left at the top of this RelativeLayout. Its width depends on the activity's requested
 * orientation, and its background is a nine-patch or, if that fails, a white rounded shape.
 * createTip supplies the single text view, and a special font is applied afterwards if a font path
 * exists.
 */
package com.landaren.combo.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.bg.RoundCorner
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.font.ComboFontManager

/**
 * Tip view showing a single message in a box at the top center of the screen.
 */
@SuppressLint("ViewConstructor")
class TipsLayout(activity: Activity, tips: String) : RelativeLayout(activity) {

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.setPadding(getPx(8), getPx(16), getPx(8), getPx(16))
        // Only SCREEN_ORIENTATION_PORTRAIT counts as portrait here. Any other requested value,
        // including unspecified or sensor portrait, gets the 960 design px width.
        val width = if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getPx(580)
        } else {
            getPx(960)
        }
        val param = LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // No vertical rule is added, so the box stays at the top of the parent.
        param.addRule(CENTER_HORIZONTAL)
        layout.layoutParams = param
        val bg = DrawableUtils.createNinePatch(
            context, "sdk/img/m_alert_bg_secondary_default.png"
        )
        // A null nine-patch falls back to a white shape with a 16 design px corner radius.
        if (bg == null) {
            layout.setBackgroundDrawable(RoundCorner(Color.WHITE, getPx(16)))
        } else {
            layout.setBackgroundDrawable(bg)
        }
        layout.addView(createTip(context, tips))
        addView(layout)
        //设置special字体
        context.let {
            val specialTypeFacePath = ComboFontManager.getFontEntirePath(it)
            if (!TextUtils.isEmpty(specialTypeFacePath)) {
                try {
                    ComboFontManager.applyFont(
                        this, specialTypeFacePath,
                        ComboFontManager.createTypeface(context)
                    )
                } catch (e: Exception) {
                    // Font errors are only logged, so the tip still shows.
                    LogUtils.d(e.message)
                }
            }
        }
    }

    private fun createTip(context: Context, msg: String): TextView {
        val textView = WordWrapTextView(context)
        textView.text = msg
        // On Samsung devices the text view is kept at least 88 design px tall.
        if ("samsung".equals(Build.MANUFACTURER, ignoreCase = true)) {
            textView.minHeight = getPx(88)
        }
        // A fixed default colour is set first and is replaced only when the game resource contains
        // the confirmNoticeColor key.
        textView.setTextColor(0xFF333333.toInt())
        val gameResource = BaseInfo.getInstance().gameResource
        if (gameResource.containsKey("confirmNoticeColor")) {
            val color =
                StringUtils.str2Hex(gameResource["confirmNoticeColor"])
            textView.setTextColor(color.toInt())
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        // A zero width with weight 1 lets the text take all of the row's width left after its 16
        // px left margin.
        val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.weight = 1f
        lp.leftMargin = getPx(16)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        textView.gravity = Gravity.CENTER
        textView.layoutParams = lp
        return textView
    }

    /**
     * Uses the float overload of getDesignPx and returns an integer pixel size.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px.toFloat())
    }
}
