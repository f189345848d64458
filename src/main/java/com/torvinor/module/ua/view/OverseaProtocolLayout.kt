/*
 * Builds a consent dialog as a RelativeLayout: a centered vertical card holding an optional title,
 * a notice, an agree-all row, three checkbox-and-link rows and a refuse/accept button pair. Each
 * section is added only when the element visibility check for its keys passes. All texts and
 * actions come from the IElementsManager for "Combo.OverseaProtocol", whose elements supply
 * strings and an invocation that link taps, button taps and marketing toggles call with a
 * JSONObject. Construction runs once from init, and the row builders store the checkboxes, their
 * left labels and the accept-button backgrounds in fields. onClick later reads those fields to
 * keep agree-all, the labels and the accept button in step. Every method first offers its call to
 * the static m__m redirect hook under its own index (0 to 16) and returns early when the hook
 * takes it.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.support.base.view.WordWrapTextView
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.FlowLayout
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * Implements View.OnClickListener itself, so the agree-all box and every row checkbox share one
 * click handler that tells them apart by view id.
 */
class OverseaProtocolLayout(context: Context) : RelativeLayout(context),
    View.OnClickListener {
    /**
     * This id and the three notice ids below are fixed values (11 to 14). They are the only way
     * onClick and createFormatTextHyperLinkText tell the checkboxes apart, so they must stay
     * distinct from one another.
     */
    private val allCheckboxId:Int = 11
    private val noticeUaCheckboxId:Int = 12
    private var allAgreeTextView:TextView? = null
    /**
     * Row checkboxes stay null when their row is not built. The state helpers skip null rows, so a
     * missing row is neither required by agree-all nor changed by it.
     */
    private var userAgreementCheckBox:ImageView? = null
    private var userPrivacyCheckBox:ImageView? = null
    private var marketingAgreementCheckBox:ImageView? = null

    /**
     * Left-hand labels of the three rows, recolored by checkAllTextViewState to match their own
     * checkbox.
     */
    private var userAgreementLeftTextView:TextView? = null
    private var userPrivacyLeftTextView:TextView? = null
    private var marketingAgreementLeftTextView:TextView? = null

    private var acceptButton: Button? = null
    /**
     * These two backgrounds are built once in createTwoButton and swapped later by
     * checkAgreeButtonState. The clickable one is a default/pressed selector when a pressed image
     * exists, and the default image alone otherwise.
     */
    private var acceptButtonClickableDrawable:Drawable? = null
    private var acceptButtonUnClickableDrawable:Drawable? = null
    private var allCheckBox:ImageView? = null
    private val noticePrivacyCheckboxId:Int = 13
    private val noticeMarketingAgreementCheckboxId:Int = 14
    /**
     * Resolved once per instance during construction. Every text and action below is looked up
     * from it by a key starting with "Combo.OverseaProtocol.".
     */
    private val elementsManager: IElementsManager =
        ReplaceableUIManager.getInterfaceEvent("Combo.OverseaProtocol")
            .elementsManager()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so elementsManager
     * and the ids above are already set when create runs. A property declared below this block
     * would still be unset at that point.
     */
    init {
        create()
    }

    /**
     * Sets wrap-content params on this layout, builds the card and appends the sections in a fixed
     * order. It then attaches the card and applies the font. Because the card is a vertical
     * LinearLayout, the order of the addView calls is the on-screen order from top to bottom.
     */
    private fun create() {
        // Redirect check used by every method: when the hook exists and claims this method's
        // index, the dispatched call replaces the whole body.
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0,this, *ArrayHelper.EMPTY)
            return
        }
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        val contentLayout = createParent()
        // Each section is added only when UPTools.checkElementVisibility accepts the element keys
        // it uses. Rows built from several elements pass all of their keys to one check.
        if (UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.Title")) {
            contentLayout.addView(createTitle(elementsManager))
        }
        if (UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.Notice")) {
            contentLayout.addView(createTips(elementsManager))
        }
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AgreeAllCheckBox",
                "Combo.OverseaProtocol.AgreeAllTip"
            )
        ) {
            contentLayout.addView(createAllSelector(elementsManager))
        }
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AgreeUserAgreementCheckBox",
                "Combo.OverseaProtocol.AgreeUserAgreementTip",
                "Combo.OverseaProtocol.UserAgreementHyperLink",
                "Combo.OverseaProtocol.UserAgreementOptionalTip"
            )
        ) {
            contentLayout.addView(createNoticeUserAgreement(elementsManager))
        }
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AgreeUserPrivacyCheckBox",
                "Combo.OverseaProtocol.AgreeUserPrivacyTip",
                "Combo.OverseaProtocol.UserPrivacyHyperLink",
                "Combo.OverseaProtocol.UserPrivacyOptionalTip"
            )
        ) {
            contentLayout.addView(createNoticePrivacy(elementsManager))
        }
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AgreeMarketingCheckBox",
                "Combo.OverseaProtocol.AgreeMarketingTip",
                "Combo.OverseaProtocol.MarketingHyperLink",
                "Combo.OverseaProtocol.MarketingOptionalTip"
            )
        ) {
            contentLayout.addView(createNoticeMarketingAgreement(elementsManager))
        }
        // Accept and refuse are built together under one check, so neither button can appear
        // without the other.
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AcceptButton",
                "Combo.OverseaProtocol.RefuseButton"
            )
        ) {
            contentLayout.addView(createTwoButton(elementsManager))
        }
        // The card is attached only after all of its children, and setFont then runs on the
        // finished tree.
        addView(contentLayout)
        setFont()
    }

    /**
     * Chooses the card width from ScreenUtils by orientation and centers the card in this
     * RelativeLayout. It pads the card 46 on the left and right and 30 on top, with no bottom
     * padding. Space below the content therefore comes only from the button row's 50 bottom
     * margin, and the card has none when the button row is hidden.
     */
    private fun createParent(): ViewGroup {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1,this, *ArrayHelper.EMPTY) as ViewGroup
        }
        val parentView = LinearLayout(context)
        parentView.orientation = LinearLayout.VERTICAL
        val windowWidth: Int
        windowWidth =  if (ScreenUtils.isPortrait(context)) {
            ScreenUtils.getLayoutWidth(context)
        } else {
            ScreenUtils.getHorizenLayoutWidth(context)
        }
        // Inside this RelativeLayout subclass, the unqualified LayoutParams is
        // RelativeLayout.LayoutParams, which is what allows the CENTER_IN_PARENT rule.
        val parentParams = LayoutParams(windowWidth, LayoutParams.WRAP_CONTENT)
        parentParams.addRule(CENTER_IN_PARENT)
        parentView.layoutParams = parentParams
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = com.torvinor.support.basewebview.common.utils.ScreenUtils.getPx(context,22).toFloat()
            setColor(Color.WHITE)
        }
        parentView.background = gradientDrawable

        parentView.setPadding(
            ScreenUtils.getRealPx(context,46),
            ScreenUtils.getRealPx(context,30),
            ScreenUtils.getRealPx(context,46),
            0
        )

        val drawable = DrawableUtils.createNinePatch(
            context,
            Icon.getIcon("sdk/img/m_alert_bg_primary_default.png"))
        parentView.setBackgroundDrawable(drawable)
        return parentView
    }

    /**
     * Returns a detached TextView for the title. Its LinearLayout params take effect only once
     * create adds it to the card.
     */
    private fun createTitle(elementsManager: IElementsManager):TextView {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(2,this, elementsManager) as TextView
        }
        val alertTitle = TextView(context)
        alertTitle.text = elementsManager.getElement("Combo.OverseaProtocol.Title").text
        alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context,32).toFloat())
        val titleParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        titleParams.gravity = Gravity.START
        titleParams.leftMargin = ScreenUtils.getRealPx(context,10)
        alertTitle.layoutParams = titleParams
        alertTitle.gravity = Gravity.START
        alertTitle.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        return alertTitle
    }

    /**
     * Wraps the notice TextView in a MaxHeightScrollView built with getRealPx(context, 120) as its
     * second argument. The scroll bar is hidden and the view gets a 24 top margin. The returned
     * scroll view, not the text, is what create adds to the card.
     */
    private fun createTips(elementsManager: IElementsManager): ViewGroup {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return runtimeDirector.invocationDispatch(3,this, elementsManager) as ViewGroup
        }
        val scrollView = MaxHeightScrollView(
            context,
            ScreenUtils.getRealPx(context,120)
        )
        scrollView.isVerticalScrollBarEnabled = false
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        params.topMargin = ScreenUtils.getRealPx(context,24)
        scrollView.layoutParams = params
        scrollView.addView(createTipsView(elementsManager))
        return scrollView
    }

    /**
     * Uses WordWrapTextView for the notice body, with a 14 margin on both sides inside the scroll
     * view. The text size comes from Text.SIZE_24 converted through getRealPx.
     */
    private fun createTipsView(elementsManager: IElementsManager):TextView {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return runtimeDirector.invocationDispatch(4,this, elementsManager) as TextView
        }
        val notice = WordWrapTextView(context)
        notice.text = elementsManager.getElement("Combo.OverseaProtocol.Notice").text
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenUtils.getRealPx(context,Text.SIZE_24).toFloat())//设置字体大小
        val params =
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        params.leftMargin = ScreenUtils.getRealPx(context,14)
        params.rightMargin = ScreenUtils.getRealPx(context,14)
        notice.layoutParams = params
        notice.setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
        return notice
    }

    /**
     * Builds the agree-all row and stores its checkbox and label in fields so onClick and the
     * state helpers can reach them later. The checkbox box is 56 by 42 with 14 horizontal and 7
     * vertical padding. That leaves 56-14-14 = 28 by 42-7-7 = 28 for the 28 by 28 checkbox images.
     */
    private fun createAllSelector(elementsManager: IElementsManager): LinearLayout {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return runtimeDirector.invocationDispatch(5,this, elementsManager) as LinearLayout
        }
        val root = LinearLayout(context)
        val params = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        params.rightMargin = ScreenUtils.getRealPx(context, 14)
        params.topMargin = ScreenUtils.getRealPx(context, 30)
        root.layoutParams = params
        root.orientation = LinearLayout.HORIZONTAL

        this.allCheckBox = ImageView(context)
        // Id 11 is how onClick recognizes the agree-all box.
        this.allCheckBox?.id = this.allCheckboxId
        val checkboxImageParam = LinearLayout.LayoutParams(
            ScreenUtils.getRealPx(context, 56),
            ScreenUtils.getRealPx(context, 42)
        )
        checkboxImageParam.gravity = Gravity.CENTER_VERTICAL
        this.allCheckBox?.setPadding(ScreenUtils.getRealPx(context, 14),
            ScreenUtils.getRealPx(context, 7),ScreenUtils.getRealPx(context, 14),
            ScreenUtils.getRealPx(context, 7))
        this.allCheckBox?.layoutParams= checkboxImageParam
        val checkboxImage = DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(context,
                "sdk/img/checkbox_default.png",
                ScreenUtils.getRealPx(context,28),
                ScreenUtils.getRealPx(context,28)
            ),
            DrawableUtils.getDrawable(context,
                "sdk/img/checkbox_pressed.png",
                ScreenUtils.getRealPx(context,28),
                ScreenUtils.getRealPx(context,28)
            )
        )
        this.allCheckBox?.setImageDrawable(checkboxImage)
        this.allCheckBox?.setOnClickListener(this)
        // Every box starts unchecked, here and in the row builder. Only onClick changes the
        // selection afterwards.
        this.allCheckBox?.isSelected  = false
        this.allCheckBox?.setScaleType(ImageView.ScaleType.FIT_CENTER)

        this.allAgreeTextView = TextView(context)
        val textParam: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        textParam.gravity = Gravity.CENTER_VERTICAL
        this.allAgreeTextView?.gravity = Gravity.CENTER_VERTICAL
        this.allAgreeTextView?.layoutParams = textParam
        this.allAgreeTextView?.text = elementsManager.getElement("Combo.OverseaProtocol.AgreeAllTip").text
        this.allAgreeTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenUtils.getRealPx(context,24).toFloat())//设置字体大小


        // The box was just cleared, so this branch always picks BODY_TEXT at build time. The same
        // rule is applied again by checkAllTextViewState after each click.
        if (this.allCheckBox?.isSelected == true){
            this.allAgreeTextView?.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        }else {
            this.allAgreeTextView?.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        }

        root.addView(this.allCheckBox)
        root.addView(this.allAgreeTextView)

        return root
    }

    /**
     * User agreement row with fixed id 12. Its texts come from three elements, and its link action
     * invokes the hyperlink element with an empty JSONObject.
     */
    private fun createNoticeUserAgreement(elementsManager: IElementsManager):View{
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return runtimeDirector.invocationDispatch(6,this, elementsManager) as View
        }
        return createFormatTextHyperLinkText(
            this.noticeUaCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeUserAgreementTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserAgreementHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserAgreementOptionalTip").text
            ,{
                // The element is looked up again when the link is tapped, not when the row is
                // built.
                elementsManager.getElement("Combo.OverseaProtocol.UserAgreementHyperLink").invocation
                    .invoke(JSONObject(), null)
            }
        )
    }

    /**
     * Privacy row with fixed id 13. It is built the same way as the user agreement row but from
     * the privacy element keys.
     */
    private fun createNoticePrivacy(elementsManager: IElementsManager):View{
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return runtimeDirector.invocationDispatch(7,this, elementsManager) as View
        }
        return createFormatTextHyperLinkText(
            this.noticePrivacyCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeUserPrivacyTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyOptionalTip").text
            ,{
                elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyHyperLink").invocation
                    .invoke(JSONObject(), null)
            }
        )
    }

    /**
     * Marketing row with fixed id 14. Its checkbox is the only row box whose taps are reported
     * back through notifyMarketCheckStatue.
     */
    private fun createNoticeMarketingAgreement(elementsManager: IElementsManager):View {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return runtimeDirector.invocationDispatch(8, this, elementsManager) as View
        }
        return createFormatTextHyperLinkText(
            this.noticeMarketingAgreementCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeMarketingTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.MarketingHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.MarketingOptionalTip").text
            , {
                elementsManager.getElement("Combo.OverseaProtocol.MarketingHyperLink").invocation
                    .invoke(JSONObject(), null)
            }
        )
    }

    /**
     * Shared builder for the three consent rows: a checkbox on the left and a FlowLayout holding
     * left text, tappable middle text and right text. It records the checkbox and the left label
     * in the fields that match checkBoxId. Any id other than the three notice ids builds a row
     * that no field tracks, so onClick and the state helpers ignore it.
     */
    private fun createFormatTextHyperLinkText(
        checkBoxId:Int,
        leftText:String?,
        middleText:String?,
        rightText:String?,
        callback: () -> Unit):View{
        val runtimeDirector = m__m
        // The redirect receives all five arguments in declaration order.
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return runtimeDirector.invocationDispatch(9,this, checkBoxId
                , leftText, middleText,rightText,callback) as View
        }

        val root = LinearLayout(context)
        val params = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        params.topMargin = ScreenUtils.getRealPx(context, 20)
        params.rightMargin = ScreenUtils.getRealPx(context, 14)
        root.layoutParams = params
        root.orientation = LinearLayout.HORIZONTAL

        val checkbox = ImageView(context)
        checkbox.scaleType = ImageView.ScaleType.FIT_CENTER
        val checkBoxImage = DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(context,
                "sdk/img/checkbox_default.png",
                ScreenUtils.getRealPx(context,28),
                ScreenUtils.getRealPx(context,28)
            ),
            DrawableUtils.getDrawable(context,
                "sdk/img/checkbox_pressed.png",
                ScreenUtils.getRealPx(context,28),
                ScreenUtils.getRealPx(context,28)
            )
        )
        checkbox.setImageDrawable(checkBoxImage)
        // The id assigned here is what onClick compares against to pick the marketing branch.
        checkbox.id = checkBoxId
        checkbox.setPadding(
            ScreenUtils.getRealPx(context, 14),
            ScreenUtils.getRealPx(context, 7),
            ScreenUtils.getRealPx(context, 14),
            ScreenUtils.getRealPx(context, 7))
        // Stores the checkbox under the field matching its id so onClick and the state helpers can
        // find it.
        if (checkBoxId == this.noticeUaCheckboxId){
            this.userAgreementCheckBox = checkbox
        }else if (checkBoxId == this.noticePrivacyCheckboxId){
            this.userPrivacyCheckBox = checkbox
        }else if (checkBoxId == this.noticeMarketingAgreementCheckboxId){
            this.marketingAgreementCheckBox = checkbox
        }

        // Same 56 by 42 box and 14/7 padding as the agree-all checkbox, leaving a 28 by 28 image
        // area.
        val checkboxImageParam = LinearLayout.LayoutParams(
            ScreenUtils.getRealPx(context, 56),
            ScreenUtils.getRealPx(context, 42)
        )
        checkboxImageParam.gravity = Gravity.CENTER_VERTICAL
        checkbox.layoutParams = checkboxImageParam
        checkbox.setOnClickListener(this)
        checkbox.isSelected  = false

        val flowView = FlowLayout(context)
        val flowViewParam = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Weight 1 lets the text block share the row with the fixed-width checkbox.
        flowViewParam.weight = 1f
        flowViewParam.gravity = Gravity.CENTER_VERTICAL
        flowView.layoutParams = flowViewParam

        val leftTextView = TextView(context)
        val leftTextViewParam: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        leftTextViewParam.gravity = Gravity.CENTER_VERTICAL
        leftTextView.gravity = Gravity.CENTER_VERTICAL
        leftTextView.layoutParams = leftTextViewParam
        // A trailing space keeps the label off the link text. A Kotlin string template renders a
        // null leftText as the word null.
        leftTextView.text = "$leftText "
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenUtils.getRealPx(context,Text.SIZE_24).toFloat())//设置大小
        if (checkbox.isSelected == true){
            leftTextView.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        }else {
            leftTextView.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        }

        if (checkBoxId == this.noticeUaCheckboxId){
            this.userAgreementLeftTextView = leftTextView
        }else if (checkBoxId == this.noticePrivacyCheckboxId){
            this.userPrivacyLeftTextView = leftTextView
        }  else if (checkBoxId == this.noticeMarketingAgreementCheckboxId){
            this.marketingAgreementLeftTextView = leftTextView
        }

        // The middle text is the only tappable part of the sentence. Its listener runs the
        // callback passed by the row builder, which invokes the matching hyperlink element.
        val hyperLinkText = TextView(context)
        val hyperLinkTextParam: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        hyperLinkTextParam.gravity = Gravity.CENTER_VERTICAL
        hyperLinkText.layoutParams = hyperLinkTextParam
        hyperLinkText.text = middleText
        hyperLinkText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenUtils.getRealPx(context,Text.SIZE_24).toFloat())//设置大小
        hyperLinkText.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT)

        hyperLinkText.isClickable = true
        hyperLinkText.setOnClickListener { callback() }

        val rightTextView = TextView(context)
        val rightTextViewParam: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        rightTextViewParam.gravity = Gravity.CENTER_VERTICAL
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.layoutParams = rightTextViewParam
        // A leading space separates the link from the right text. As with the left text, a null
        // rightText shows as the word null.
        rightTextView.text = " $rightText"
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenUtils.getRealPx(context,Text.SIZE_24).toFloat())//设置大小
        rightTextView.setTextColor(UIConfigCenter.Colors.CIPHER_TEXT)


        // The checkbox goes straight into the row, and the three texts go into the flow container
        // in reading order: left, link, right.
        root.addView(checkbox)
        flowView.addView(leftTextView)
        flowView.addView(hyperLinkText)
        flowView.addView(rightTextView)
        root.addView(flowView)
        return root
    }

    /**
     * Builds an 80-high row with refuse on the left and accept on the right, each with weight 1.
     * Refuse has a right margin of 14 and accept a left margin of 14, so the buttons split the
     * width equally with a 28 gap. The accept button starts with the disabled background, which
     * only checkAgreeButtonState changes afterwards.
     */
    private fun createTwoButton(elementsManager: IElementsManager):LinearLayout {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return runtimeDirector.invocationDispatch(10,this, elementsManager) as LinearLayout
        }
        val twoButtonLayout = LinearLayout(context)
        val params = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            ScreenUtils.getRealPx(context,80)
        )
        params.topMargin = ScreenUtils.getRealPx(context,39)
        params.leftMargin = ScreenUtils.getRealPx(context,14)
        params.rightMargin = ScreenUtils.getRealPx(context,14)
        params.bottomMargin = ScreenUtils.getRealPx(context,50)
        twoButtonLayout.layoutParams = params

        val refuseButton = Button(context)
        // Clearing stateListAnimator drops the platform button's default press animation, so the
        // drawable backgrounds alone show presses.
        refuseButton.stateListAnimator = null
        //按钮布局
        val singleButtonParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            1f
        )
        singleButtonParams.rightMargin = ScreenUtils.getRealPx(context, 14)
        refuseButton.layoutParams = singleButtonParams

        refuseButton.text = elementsManager.getElement("Combo.OverseaProtocol.RefuseButton").text
        val resource = Resources.gameResource
        if (!TextUtils.isEmpty(resource["refuseBottomColor"])) {
            refuseButton.setTextColor(
                StringUtils.str2Hex(resource["refuseBottomColor"]).toInt()
            )
        } else {
            refuseButton.setTextColor(-0xff3c01)
        }
        refuseButton.setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
        refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context,28).toFloat())
        refuseButton.gravity = Gravity.CENTER
        refuseButton.setPadding(0, 0, 0, 0)

        // isHalfCircleMainButton chooses between a half-circle nine-patch sized to the 80 button
        // height and a plain nine-patch. The same choice is made for every button image in this
        // method.
        val clickDrawable: Drawable? = if (DrawableUtils.isHalfCircleMainButton(
                context
            )
        ) {
            DrawableUtils.createHalfCircleNinePatch(
                context,
                "sdk/img/m_btn_secondary_pressed.png",
                ScreenUtils.getRealPx(context, 80)
            )
        } else {
            DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_pressed.png")
        }
        val drawable: Drawable? = if (DrawableUtils.isHalfCircleMainButton(
                context
            )
        ) {
            DrawableUtils.createHalfCircleNinePatch(
                context,
                "sdk/img/m_btn_secondary_default.png",
                ScreenUtils.getRealPx(context, 80)
            )
        } else {
            DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_default.png")
        }
        // When no pressed drawable could be built, the default drawable is used alone instead of a
        // selector.
        refuseButton.background = if (null != clickDrawable) DrawableUtils.newSelector(
            drawable,
            clickDrawable
        ) else drawable

        // Refuse has no checkbox gate. Each tap invokes the RefuseButton element with an empty
        // JSONObject.
        refuseButton.setOnClickListener {
            elementsManager.getElement("Combo.OverseaProtocol.RefuseButton").invocation
                .invoke(JSONObject(), null)
        }
        twoButtonLayout.addView(refuseButton)

        this.acceptButton = Button(context)
        this.acceptButton?.stateListAnimator = null
        //按钮布局
        val acceptButtonParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            1f
        )
        acceptButtonParams.leftMargin = ScreenUtils.getRealPx(context, 14)
        this.acceptButton?.layoutParams = acceptButtonParams

        if (!TextUtils.isEmpty(resource["acceptBottomUnselectedColor"])) {
            this.acceptButton?.setTextColor(
                StringUtils.str2Hex(resource["acceptBottomUnselectedColor"]).toInt()
            )
        } else {
            this.acceptButton?.setTextColor(Color.WHITE)
        }
        this.acceptButton?.setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY_DEFAULT)
        this.acceptButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context,28).toFloat())
        this.acceptButton?.gravity = Gravity.CENTER
        this.acceptButton?.setPadding(0, 0, 0, 0)

        val acceptButtonClickDrawable: Drawable? = if (DrawableUtils.isHalfCircleMainButton(context)) {
            DrawableUtils.createHalfCircleNinePatch(
                context,
                "sdk/img/m_btn_primary_pressed.png",
                ScreenUtils.getRealPx(context, 80)
            )
        } else {
            DrawableUtils.createNinePatch(context, "sdk/img/m_btn_primary_pressed.png")
        }
        val acceptButtonDrawable: Drawable? = if (DrawableUtils.isHalfCircleMainButton(context)) {
            DrawableUtils.createHalfCircleNinePatch(
                context,
                "sdk/img/m_btn_primary_default.png",
                ScreenUtils.getRealPx(context, 80)
            )
        } else {
            DrawableUtils.createNinePatch(context, "sdk/img/m_btn_primary_default.png")
        }
        // Same fallback as the refuse button: the default image alone unless a pressed image
        // exists, in which case a selector of the two is used.
        var acceptButtonFinalDrawable = acceptButtonDrawable
        if (null != acceptButtonClickDrawable) {
            acceptButtonFinalDrawable =
                DrawableUtils.newSelector(acceptButtonDrawable, acceptButtonClickDrawable)
        }
        val acceptButtonUnClickDrawable: Drawable? = if (DrawableUtils.isHalfCircleMainButton(context)) {
            DrawableUtils.createHalfCircleNinePatch(
                context,
                "sdk/img/m_btn_primary_disable.png",
                ScreenUtils.getRealPx(context, 80)
            )
        } else {
            DrawableUtils.createNinePatch(context, "sdk/img/m_btn_primary_disable.png")
        }
        // Both backgrounds are kept so checkAgreeButtonState can swap them without rebuilding. The
        // disabled one is shown first.
        this.acceptButtonUnClickableDrawable = acceptButtonUnClickDrawable
        this.acceptButtonClickableDrawable = acceptButtonFinalDrawable
        this.acceptButton?.background = acceptButtonUnClickDrawable
        this.acceptButton?.text = elementsManager.getElement("Combo.OverseaProtocol.AcceptButton").text
        // The button is never disabled; the disabled look is only a background, so every tap
        // reaches this listener and the gate below decides.
        this.acceptButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The gate applies only when both the user agreement and privacy rows exist. If
                // either row was hidden, the accept action runs with no check, and marketing
                // consent is never required. Example: agreement checked and privacy unchecked
                // shows the Common.Toast interface and returns without invoking AcceptButton.
                if (null != userAgreementCheckBox && null != userPrivacyCheckBox) {
                    if (!userAgreementCheckBox!!.isSelected) {
                        ReplaceableUIManager.showUserInterface("Common.Toast")
                        return
                    }
                    if (!userPrivacyCheckBox!!.isSelected) {
                        ReplaceableUIManager.showUserInterface("Common.Toast")
                        return
                    }
                }
                // Accept sends an empty JSONObject. The marketing choice is not included here and
                // is reported separately by notifyMarketCheckStatue.
                val jsonInput = JSONObject()
                elementsManager.getElement("Combo.OverseaProtocol.AcceptButton").invocation
                    .invoke(
                        jsonInput,
                        null
                    )
            }
        })
        twoButtonLayout.addView(acceptButton)
        return twoButtonLayout
    }

    /**
     * Gets a font path for UAContext.language and passes it, with a typeface from createTypeface,
     * to applyFont for this whole layout. Any exception is caught and only its message is logged
     * at debug level, so the dialog still shows with the typeface it already has.
     */
    private fun setFont(){
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11,this, *ArrayHelper.EMPTY)
            return
        }
        try {
            val fontPath =
                ComboFontManager.getFontEntirePath(context, UAContext.language)

            ComboFontManager.applyFont(
                this,
                fontPath,
                ComboFontManager.createTypeface(context)
            )
        } catch (e:Exception){
            LogUtils.d(e.message)
        }
    }

    /**
     * Handles every checkbox tap. It flips the tapped box and applies the agree-all or marketing
     * side effects. It then recomputes agree-all, the accept button and the label colors, in that
     * order. Recomputing agree-all before the labels lets the agree-all label reflect a change
     * caused by a row tap. Example: with all three rows present and two checked, tapping the third
     * sets agree-all to checked and its label to TITLE_TEXT.
     */
    override fun onClick(v: View) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12,this, v)
            return
        }
        // The toggle runs before the id checks, so the branches and helpers below all see the new
        // state.
        v.isSelected = !v.isSelected
        // Agree-all copies its new state onto each row that exists. It then reports the marketing
        // consent using agree-all's own state, which now equals the marketing box's state. The
        // report is skipped when no marketing row was built.
        if (v.id == this.allCheckboxId) {
            if (null != allCheckBox) {
                userAgreementCheckBox?.isSelected = allCheckBox!!.isSelected
                userPrivacyCheckBox?.isSelected = allCheckBox!!.isSelected
                marketingAgreementCheckBox?.isSelected = allCheckBox!!.isSelected
                if (null != marketingAgreementCheckBox) {
                    notifyMarketCheckStatue(v)
                }
            }
        } else if (v.id == this.noticeMarketingAgreementCheckboxId) {
            // A direct tap on the marketing box reports its new state. Taps on the user agreement
            // or privacy boxes report nothing.
            notifyMarketCheckStatue(v)
        }
        checkAllSelectorState()
        checkAgreeButtonState()
        checkAllTextViewState()
    }

    /**
     * Sends the given view's selection as the boolean "checked" in a fresh JSONObject to the
     * AgreeMarketingCheckBox element's invocation. It runs for each change to the marketing box
     * made through onClick, including changes made through agree-all.
     */
    private fun notifyMarketCheckStatue(noticeMarketingAgreementCheckbox: View) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13,this, noticeMarketingAgreementCheckbox)
            return
        }
        val jsonInput = JSONObject()
        jsonInput.put("checked", noticeMarketingAgreementCheckbox.isSelected)
        elementsManager.getElement("Combo.OverseaProtocol.AgreeMarketingCheckBox").invocation
            .invoke(
                jsonInput,
                null
            )
    }

    /**
     * Colors each label TITLE_TEXT when its checkbox is selected and BODY_TEXT otherwise, skipping
     * rows whose checkbox was never built.
     */
    private fun checkAllTextViewState(){
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14,this, *ArrayHelper.EMPTY)
            return
        }
        if (null != userAgreementCheckBox) {
            userAgreementLeftTextView?.setTextColor(
                if (userAgreementCheckBox!!.isSelected == true) UIConfigCenter.Colors.TITLE_TEXT else UIConfigCenter.Colors.BODY_TEXT
            )
        }
        if (null != userPrivacyCheckBox) {
            userPrivacyLeftTextView?.setTextColor(
                if (userPrivacyCheckBox!!.isSelected == true) UIConfigCenter.Colors.TITLE_TEXT else UIConfigCenter.Colors.BODY_TEXT
            )
        }

        if (null != marketingAgreementCheckBox) {
            marketingAgreementLeftTextView?.setTextColor(
                if (marketingAgreementCheckBox!!.isSelected == true) UIConfigCenter.Colors.TITLE_TEXT else UIConfigCenter.Colors.BODY_TEXT
            )
        }

        if (null != allCheckBox){
            allAgreeTextView?.setTextColor(
                if (allCheckBox!!.isSelected == true) UIConfigCenter.Colors.TITLE_TEXT else UIConfigCenter.Colors.BODY_TEXT
            )
        }
    }

    /**
     * Derives agree-all from the rows that exist: it is checked exactly when every built row is
     * checked. Example: agreement and privacy checked with the marketing row hidden gives true,
     * while a present but unchecked marketing box gives false. With no rows built the result is
     * true, so after any tap agree-all ends up checked.
     */
    private fun checkAllSelectorState() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15,this, *ArrayHelper.EMPTY)
            return
        }
        if (null != allCheckBox) {
            var isAllSelected = true
            if (null != userAgreementCheckBox) {
                isAllSelected = userAgreementCheckBox!!.isSelected
            }
            if (null != userPrivacyCheckBox) {
                isAllSelected = isAllSelected && userPrivacyCheckBox!!.isSelected
            }
            if (null != marketingAgreementCheckBox) {
                isAllSelected = isAllSelected && marketingAgreementCheckBox!!.isSelected
            }
            allCheckBox!!.isSelected = isAllSelected

        }

    }

    /**
     * Acts only when both required rows exist; otherwise the accept button keeps the disabled
     * background and default text color from createTwoButton. The marketing box has no effect
     * here. Example: agreement checked and privacy unchecked gives the disabled background and
     * BTN_TEXT_PRIMARY_DEFAULT.
     */
    private fun checkAgreeButtonState(){
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16,this, *ArrayHelper.EMPTY)
            return
        }

        if (null != userAgreementCheckBox && null != userPrivacyCheckBox) {
            val isClickable = userAgreementCheckBox!!.isSelected && userPrivacyCheckBox!!.isSelected

            acceptButton?.background =
                if (isClickable) acceptButtonClickableDrawable else acceptButtonUnClickableDrawable
            if (isClickable){
                acceptButton?.setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
            }else {
                acceptButton?.setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY_DEFAULT)

            }
        }
    }

    /**
     * Held in the companion, so one hook is shared by all instances. While it is null, every
     * method runs its own body.
     */
    companion object {
        // Redirect hook for the hotfix runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
