/*
 * Builds a confirmation dialog as soon as it is constructed. The init block reads four texts from
 * the element manager of the "Login.ScanConfirmLogin" interface event and passes them to the
 * private init. That method stacks a notice, an optional risk note and a two-button row in a
 * vertical box centred in this RelativeLayout. Each button looks up its element's invocation only
 * when clicked and calls it with an empty JSONObject and a null callback. Every size is a design
 * pixel value scaled through getPx, and a special font is applied last if a font path is
 * configured.
 */
package com.landaren.combo.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.framework.view.MainStyleButton
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import kotlin.jvm.functions.Function2
import org.json.JSONObject

/**
 * Scan-login confirmation view: a notice, an optional risk note and two buttons,
 * all taken from the replaceable "Login.ScanConfirmLogin" elements.
 */
@SuppressLint("ViewConstructor")
class ScanConfirmLayout(context: Context) : RelativeLayout(context) {


    init {
        // The texts are read once, during construction, so later reads of the elements are not
        // reflected in this view.
        init(
            getText("Login.ScanConfirmLogin.Notice"),
            getText("Login.ScanConfirmLogin.RiskNote"),
            getText("Login.ScanConfirmLogin.LeftButton"),
            getText("Login.ScanConfirmLogin.RightButton")
        )
    }

    private fun init(
        notice: String?, riskNote: String?,
        leftBtnText: String?,
        rightBtnText: String?,
    ) {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // The 48 design px of padding on each side insets the content from the edge of the
        // nine-patch background.
        layout.setPadding(
            getPx(48),
            getPx(48),
            getPx(48),
            getPx(48)
        )

        // The box has a fixed width of 580 design px and wraps its height, so long texts make it
        // taller, not wider.
        val param = LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)
        param.addRule(CENTER_IN_PARENT)
        layout.background = DrawableUtils.createNinePatch(
            context, "sdk/img/m_alert_bg_secondary_default.png"
        )
        layout.layoutParams = param
        val noticeView = TextView(context)
        noticeView.gravity = Gravity.CENTER
        noticeView.text = notice
        noticeView.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
        layout.addView(noticeView)
        // A null or empty risk note adds no view, so the button row follows the notice directly
        // and the 32 px gap is also skipped.
        if (!riskNote.isNullOrEmpty()) {
            val riskNoteView = TextView(context)
            riskNoteView.gravity = Gravity.CENTER
            riskNoteView.text = riskNote
            riskNoteView.setTextColor(UIConfigCenter.Colors.WARNING_TEXT)
            riskNoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.topMargin = getPx(32)
            layout.addView(riskNoteView, lp)
        }
        // The button row is added last, which keeps it below the notice and the risk note in the
        // vertical box.
        layout.addView(createBottomView(leftBtnText, rightBtnText))
        addView(layout)

        //设置special字体
        context.let {
            // This runs after every child has been added, with this view passed as the root for
            // applyFont.
            val specialTypeFacePath = ComboFontManager.getFontEntirePath(it)
            if (!TextUtils.isEmpty(specialTypeFacePath)) {
                try {
                    ComboFontManager.applyFont(
                        this, specialTypeFacePath,
                        ComboFontManager.createTypeface(context)
                    )
                } catch (e: Exception) {
                    // A failure while loading or applying the font is only logged at debug level,
                    // so construction still completes.
                    LogUtils.d(e.message)
                }
            }
        }
    }

    /**
     * Returns a horizontal row 80 design px high with a 40 px top margin. Both buttons have weight
     * 1, so they share the row equally, and their 16 + 16 px margins leave a 32 px gap between
     * them.
     */
    private fun createBottomView(
        leftString: String?,
        rightString: String?
    ): LinearLayout {
        val layout = LinearLayout(context)
        // The lp variable is reassigned for each button, so every view keeps the params object it
        // was given at that moment.
        var lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getPx(80)
        )
        lp.topMargin = getPx(40)
        layout.layoutParams = lp
        val leftButton = Button(context)
        lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1f
        )
        lp.rightMargin = getPx(16)
        leftButton.layoutParams = lp
        leftButton.setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
        leftButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_28).toFloat()
        )
        leftButton.gravity = Gravity.CENTER
        leftButton.text = leftString
        // In the half-circle style, the nine-patches are built for an 80 px height, which matches
        // the row height. Either branch pairs a default image with a pressed image in a selector.
        if (DrawableUtils.isHalfCircleMainButton(context)) {
            leftButton.background = DrawableUtils.newSelector(
                DrawableUtils.createHalfCircleNinePatch(
                    context, "sdk/img/m_btn_secondary_default.png",
                    getPx(80)
                ),
                DrawableUtils.createHalfCircleNinePatch(
                    context, "sdk/img/m_btn_secondary_pressed.png",
                    getPx(80)
                )
            )
        } else {
            leftButton.background = DrawableUtils.newSelector(
                DrawableUtils.createNinePatch(
                    context, "sdk/img/m_btn_secondary_default.png"
                ),
                DrawableUtils.createNinePatch(
                    context, "sdk/img/m_btn_secondary_pressed.png"
                )
            )
        }

        // Clearing the state list animator removes the platform Button's press elevation
        // animation. Zero padding keeps the text from being clipped inside the 80 px height.
        leftButton.stateListAnimator = null
        leftButton.setPadding(0, 0, 0, 0)
        layout.addView(leftButton)
        // The invocation is fetched from the element manager on every click, not cached at build
        // time.
        leftButton.setOnClickListener { view ->
            getInvocation("Login.ScanConfirmLogin.LeftButton").invoke(JSONObject(), null)
        }
        val rightButton = MainStyleButton(context)
        lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1f
        )
        rightButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_28).toFloat()
        )
        rightButton.setPadding(0, 0, 0, 0)
        lp.leftMargin = getPx(16)
        rightButton.layoutParams = lp
        rightButton.text = rightString
        layout.addView(rightButton)
        rightButton.setOnClickListener { view ->
            getInvocation("Login.ScanConfirmLogin.RightButton")
                .invoke(JSONObject(), null)
        }
        rightButton.setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
        return layout
    }

    /**
     * Converts an integer design-pixel value to the screen's pixel size. All layout sizes in this
     * class go through it.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }

    /**
     * The interface event is resolved again on every call, and both getText and getInvocation
     * depend on this method.
     */
    fun getElementsManager(): IElementsManager {
        return ReplaceableUIManager.getInterfaceEvent("Login.ScanConfirmLogin")
            .elementsManager()
    }

    fun getText(elementID: String): String? {
        return getElementsManager().getElement(elementID).text
    }

    /**
     * The returned function takes a JSON argument and an optional callback, and its result is
     * Unit.
     */
    fun getInvocation(elementID: String): (JSONObject, INormalCallback?) -> Unit {
        return getElementsManager().getElement(elementID).invocation
    }
}
