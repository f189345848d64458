/*
 * Builds a centered consent card with an optional title, a notice text holding up to four tappable
 * links, and a refuse/accept button row. Each section is added only when
 * UPTools.checkElementVisibility passes for its element keys. The text and the click action of
 * every part come from IElementsManager elements looked up by string key, and each tap calls the
 * element's invocation with an empty JSONObject. All link spans share lastClickTime to drop quick
 * repeat taps, and both buttons share the acceptBtn/refuseBtn fields so that a click on either
 * briefly disables the pair.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.framework.view.MainStyleButton
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

/**
 * Builds its whole view tree once, from init, so the layout is complete as soon as it is
 * constructed.
 */
class ProtocolLayout(context: Context) : RelativeLayout(context) {

    /**
     * Holds the time of the last link tap, whether or not that tap fired, and every span in this
     * layout uses it. It starts at 0, so the first tap always gives a large delay and goes
     * through.
     */
    private var lastClickTime = 0L

    /**
     * Assigned in createTwoButton. Both fields stay null when the button row is hidden, and the
     * safe calls in repeatProtection then do nothing.
     */
    private var acceptBtn: Button? = null

    private var refuseBtn: Button? = null

    init {
        create()
    }

    private fun create() {
        val param = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // This outer layout wraps its content, and the card inside it centers itself with
        // CENTER_IN_PARENT.
        layoutParams = param

        val parent = createParent()
        // Fetched once and passed to every builder, so all texts and actions come from the same
        // "Combo.Protocol" element set.
        val elementsManager =
                ReplaceableUIManager.getInterfaceEvent("Combo.Protocol")
                        .elementsManager()
        // 标题
        if (UPTools.checkElementVisibility(elementsManager, "Combo.Protocol.Title")) {
            parent.addView(createTitle(elementsManager))
        }
        // 隐私协议文本
        if (UPTools.checkElementVisibility(
                        elementsManager,
                        "Combo.Protocol.Notice",
                        "Combo.Protocol.UserAgreementHyperLink",
                        "Combo.Protocol.UserPrivacyHyperLink",
                        "Combo.Protocol.MinorsHyperLink",
                        "Combo.Protocol.ThirdPrivacyHyperLink"
                )
        ) {
            parent.addView(createTips(elementsManager))
        }
        // 按钮列表
        if (UPTools.checkElementVisibility(
                        elementsManager,
                        "Combo.Protocol.AcceptButton",
                        "Combo.Protocol.RefuseButton"
                )
        ) {
            parent.addView(createTwoButton(elementsManager))
        }
        addView(parent)
        // 根据语言设置字体
        setFont()
    }

    private fun createParent(): ViewGroup {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        // The card is 642 design px wide in portrait and 794 in landscape, and its height follows
        // its content.
        val layoutParams = LayoutParams(
                ScreenUtils.getDesignPx(context, if (ScreenUtils.isPortrait(context)) 642F else 794F),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(CENTER_IN_PARENT)
        }
        linearLayout.layoutParams = layoutParams
        linearLayout.background = DrawableUtils.createNinePatch(
                context,
                Icon.getIcon("sdk/img/m_alert_bg_primary_default.png")
        )
        // Horizontal padding is 48 design px in portrait and 56 in landscape, while vertical
        // padding is 48 in both.
        linearLayout.setPadding(
                ScreenUtils.getDesignPx(context, if (ScreenUtils.isPortrait(context)) 48f else 56f),
                ScreenUtils.getDesignPx(context, 48F),
                ScreenUtils.getDesignPx(context, if (ScreenUtils.isPortrait(context)) 48f else 56f),
                ScreenUtils.getDesignPx(context, 48F)
        )
        return linearLayout
    }

    private fun createTitle(elementsManager: IElementsManager): TextView {
        val textView = TextView(context)
        textView.text = elementsManager.getElement("Combo.Protocol.Title").text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_32).toFloat())
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        textView.layoutParams = layoutParams
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        return textView
    }

    private fun createTips(elementsManager: IElementsManager): TextView {
        val textView = TextView(context)
        textView.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        val noticeText = elementsManager.getElement("Combo.Protocol.Notice").text
        val userAgreementText = elementsManager.getElement("Combo.Protocol.UserAgreementHyperLink").text
        val userPrivacyText = elementsManager.getElement("Combo.Protocol.UserPrivacyHyperLink").text
        val minorsText = elementsManager.getElement("Combo.Protocol.MinorsHyperLink").text
        val thirdPrivacyText = elementsManager.getElement("Combo.Protocol.ThirdPrivacyHyperLink").text
        // Fills the notice template with the four link texts in this order. The hyperlink calls
        // below then search the formatted result for each text.
        val noticeContent = StringUtils.safeFormat(
                noticeText.toString(),
                userAgreementText,
                userPrivacyText,
                minorsText,
                thirdPrivacyText
        )
        // Spans are added to this builder, and it becomes the text view's content only after all
        // four links are attached.
        val spanContent = SpannableStringBuilder(noticeContent)
        // 用户协议
        hyperlink(noticeContent, spanContent, userAgreementText.toString()) {
            elementsManager.getElement("Combo.Protocol.UserAgreementHyperLink").invocation(
                    JSONObject(),
                    null
            )
        }
        // 隐私政策
        hyperlink(noticeContent, spanContent, userPrivacyText.toString()) {
            elementsManager.getElement("Combo.Protocol.UserPrivacyHyperLink").invocation(
                    JSONObject(),
                    null
            )
        }
        // 未成年人保护政策
        hyperlink(noticeContent, spanContent, minorsText.toString()) {
            elementsManager.getElement("Combo.Protocol.MinorsHyperLink").invocation(
                    JSONObject(),
                    null
            )
        }
        // 第三方隐私政策
        hyperlink(noticeContent, spanContent, thirdPrivacyText.toString()) {
            elementsManager.getElement("Combo.Protocol.ThirdPrivacyHyperLink").invocation(
                    JSONObject(),
                    null
            )
        }
        textView.text = spanContent
        // LinkMovementMethod is what delivers taps on a ClickableSpan to onClick. The transparent
        // highlight hides the selection colour that appears on press.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ScreenUtils.getDesignPx(context, Text.SIZE_28).toFloat()
        )
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = ScreenUtils.getDesignPx(context, 16F)
        }
        textView.layoutParams = layoutParams
        return textView
    }

    private fun hyperlink(
            noticeContent: String,
            spanContent: SpannableStringBuilder,
            hyperLinkString: String,
            block: () -> Unit
    ) {
        // An empty notice or an empty link text adds no span, so that link simply does nothing.
        if (TextUtils.isEmpty(noticeContent)) {
            return
        }
        if (TextUtils.isEmpty(hyperLinkString)) {
            return
        }
        // indexOf returns only the first match, so if the link text also appears earlier in the
        // notice, the span lands there. It returns -1 when the text is absent, and that case is
        // skipped below.
        val startIndex = noticeContent.indexOf(hyperLinkString)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 500ms 内的重复点击忽略
                val currentTime = System.currentTimeMillis()
                val delay = currentTime - lastClickTime
                lastClickTime = currentTime
                if (delay in 0..500) {
                    return
                }
                block.invoke()
            }

            // Colours the link with the interact colour and removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = UIConfigCenter.Colors.TEXT_INTERACT //设置字体颜色
                ds.isUnderlineText = false
            }
        }
        // Any exception from setSpan is swallowed, and the notice then shows without that link.
        try {
            if (startIndex >= 0) {
                // The end index is start plus the text length, and EXCLUSIVE_EXCLUSIVE keeps the
                // span from growing if text is inserted at its edges.
                spanContent.setSpan(clickableSpan, startIndex, startIndex + hyperLinkString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The size is given in px, matching the SIZE_28 px size set on the rest of the
                // notice.
                spanContent.setSpan(
                        AbsoluteSizeSpan(
                                ScreenUtils.getDesignPx(context, Text.SIZE_28)
                        ), startIndex, startIndex + hyperLinkString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (ignored: Throwable) {
        }
    }

    private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
        val linearLayout = LinearLayout(context)
        // The row is 80 design px high and sits 32 below the notice.
        val linearLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getDesignPx(context, 80F)
        ).apply {
            topMargin = ScreenUtils.getDesignPx(context, 32F)
        }
        linearLayout.layoutParams = linearLayoutParams
        val refuseBtn = Button(context).apply {
            stateListAnimator = null
            // With weight 1 on each button, the two split the width equally, and the 16 px margin
            // on each leaves a 32 px gap between them.
            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1F
            ).apply {
                rightMargin = ScreenUtils.getDesignPx(context, 16F)
            }
            text = elementsManager.getElement("Combo.Protocol.RefuseButton").text
            setTextSize( TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_32).toFloat() )
            setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
            setPadding(0, 0, 0, 0)
            gravity = Gravity.CENTER
            val pressedPic = DrawableUtils.createNinePatch(
                    context,
                    "sdk/img/m_btn_secondary_pressed.png"
            )
            val normalPic = DrawableUtils.createNinePatch(
                    context,
                    "sdk/img/m_btn_secondary_default.png"
            )
            // The selector shows the pressed nine-patch while touched and the default one
            // otherwise.
            background = DrawableUtils.newSelector(normalPic, pressedPic)
            // The element action runs first, then both buttons are disabled for a short time.
            setOnClickListener {
                elementsManager.getElement("Combo.Protocol.RefuseButton").invocation(
                        JSONObject(), null
                )
                repeatProtection()
            }
        }
        this.refuseBtn = refuseBtn
        linearLayout.addView(refuseBtn)

        // 同意
        val acceptBtn = MainStyleButton(context).apply {
            stateListAnimator = null
            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1F
            ).apply {
                leftMargin = ScreenUtils.getDesignPx(context, 16F)
            }
            setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
            setTextSize( TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_32).toFloat() )
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            text = elementsManager.getElement("Combo.Protocol.AcceptButton").text
            setOnClickListener {
                elementsManager.getElement("Combo.Protocol.AcceptButton").invocation(
                        JSONObject(), null
                )
                repeatProtection()
            }
        }
        this.acceptBtn = acceptBtn
        linearLayout.addView(acceptBtn)
        return linearLayout
    }

    private fun setFont() {
        try {
            // The font path depends on UAContext.language. Any exception is logged at debug level,
            // and the views keep their default font.
            val languageFontPath = ComboFontManager.getFontEntirePath(context, UAContext.language)
            val chineseFont = ComboFontManager.createTypeface(context)
            ComboFontManager.applyFont(this, languageFontPath, chineseFont)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    /**
     * Disables both buttons and re-enables them 100 ms later on the main looper. The link spans
     * are not affected and use their own time check instead.
     */
    private fun repeatProtection() {
        try {
            acceptBtn?.isEnabled = false
            refuseBtn?.isEnabled = false
            // A new Handler is created on each call, so several quick clicks each schedule their
            // own re-enable.
            Handler(Looper.getMainLooper()).postDelayed({
                acceptBtn?.isEnabled = true
                refuseBtn?.isEnabled = true
            }, 100)

        } catch (e: Exception) {
            LogUtils.w(e.message)
        }
    }
}
