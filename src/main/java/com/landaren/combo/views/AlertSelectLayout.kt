/*
 * Builds a centered pop-up dialog view with, from top to bottom, a close icon row, a notice text,
 * an optional top button and a bottom button, all inside a nine-patch background. The notice text,
 * the two button labels, the top button's visibility and every click action come from the elements
 * manager registered under the dialog's name, looked up by element ID. All construction runs in
 * init in visual order. It then applies a custom font to the finished tree, or italic button text
 * when no font path exists and SDKInfo.isNap() holds.
 */
package com.landaren.combo.views

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.framework.view.MainStyleButton
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

class AlertSelectLayout(context: Context) : RelativeLayout(context) {

    /**
     * The dialog name used to fetch the elements manager; the four IDs below are keys into that
     * manager.
     */
    private val idAlertSelectName = "Common.PopupDialog"
    private val idAlertSelectNotice = "Common.PopupDialog.Notice"
    private val idAlertSelectCloseButton = "Common.PopupDialog.CloseButton"
    private val idAlertSelectTopButton = "Common.PopupDialog.TopButton"
    private val idAlertSelectBottomButton = "Common.PopupDialog.BottomButton"

    //删除内容
    private var delete: RelativeLayout? = null
    //提示文字
    private var mTipsText: TextView? = null
    //顶部按钮是否显示
    private var mTopButtonVisible = true
    //底部按钮
    private var mBottomButton: MainStyleButton? = null

    init {
        val mainView = LinearLayout(context)
        mainView.orientation = LinearLayout.VERTICAL

        // Width is 580 design units converted by getPx, so it scales with the screen;
        // CENTER_IN_PARENT centers the panel inside this RelativeLayout.
        val params = RelativeLayout.LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_IN_PARENT)
        mainView.background = DrawableUtils.createNinePatch(context, Icon.getIcon("sdk/img/m_alert_bg_secondary_default.png"))
        mainView.layoutParams = params


        // The vertical LinearLayout stacks children in the order they are added, so these calls
        // fix the on-screen order.
        mainView.addView(createDeleteView())

        mainView.addView(createTipsTextView())

        // Visibility is read once here, so a later change to the element does not add or remove
        // the top button.
        mTopButtonVisible = getVisable(idAlertSelectTopButton)
        if (mTopButtonVisible){
            mainView.addView(createTopButtonView())
        }


        mBottomButton = MainStyleButton(context)
        val paramsB = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80f))
        // With the top button present, the gap between the buttons is its bottom margin of 8 plus
        // 12, which gives 20. Without it, 40 matches the top margin the top button would have had
        // below the notice.
        paramsB.topMargin = getPx(if (mTopButtonVisible) 12 else 40)
        paramsB.bottomMargin = getPx(48)
        paramsB.leftMargin = getPx(48)
        paramsB.rightMargin = getPx(48)
        mBottomButton?.layoutParams = paramsB
        mBottomButton?.setText(getText(idAlertSelectBottomButton))
        mBottomButton?.setOnClickListener {
            // The invocation is looked up when the click happens, not when the button is built, so
            // it reflects the element as it is at click time.
            getInvocation(idAlertSelectBottomButton).invoke(JSONObject(), null)
        }
        mainView.addView(mBottomButton)


        mBottomButton?.setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)

        addView(mainView)

        // This runs after addView(mainView), so the view handed to applyFont already holds the
        // whole dialog.
        val fontPath = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                ComboFontManager.applyFont(this, fontPath, ComboFontManager.createTypeface(context))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        } else {
            if (SDKInfo.isNap()) {
                Tools.changeButtonTextItalic(this)
            }
        }
    }

    /**
     * The 40 top and 8 bottom margins pair with the bottom button's 12 top margin used when this
     * button is shown.
     */
    private fun createTopButtonView(): MainStyleButton {
        val topButton = MainStyleButton(context)
        val paramsT = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80f))
        paramsT.topMargin = getPx(40)
        paramsT.bottomMargin = getPx(8)
        paramsT.leftMargin = getPx(48)
        paramsT.rightMargin = getPx(48)
        topButton.layoutParams = paramsT
        topButton?.setText(getText(idAlertSelectTopButton))
        topButton?.setOnClickListener {
            getInvocation(idAlertSelectTopButton).invoke(JSONObject(), null)
        }
        topButton?.setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
        return topButton
    }

    /**
     * Returns an outer container with top and right margins of 20. Inside it, the clickable
     * wrapper, stored in delete, sits at the top-right, so the wrapper rather than the icon
     * receives the close click.
     */
    private fun createDeleteView(): RelativeLayout {
        val deleteContainer = RelativeLayout(context)
        val deletePaddingP = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        deletePaddingP.topMargin = getPx(20)
        deletePaddingP.rightMargin = getPx(20)
        deleteContainer.layoutParams = deletePaddingP

        delete = RelativeLayout(context)

        val deleteParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        deleteParams.addRule(ALIGN_PARENT_RIGHT)
        deleteParams.addRule(ALIGN_PARENT_TOP)
        delete?.setOnClickListener{
            getInvocation(idAlertSelectCloseButton).invoke(JSONObject(), null)
        }
        delete?.layoutParams = deleteParams
        val deleteIcon = ImageView(context)
        val iconSize = getPx(48)
        // Combines the default and pressed images, each sized 48 design units, into one drawable
        // that changes when pressed.
        deleteIcon.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(context, "sdk/img/nav_close_default.png", iconSize, iconSize),
                DrawableUtils.getDrawable(context, "sdk/img/nav_close_pressed.png", iconSize, iconSize),
        ))
        val iconViewSize = getPx(48)
        val params = RelativeLayout.LayoutParams(iconViewSize, iconViewSize)
        params.addRule(CENTER_IN_PARENT)
        deleteIcon.scaleType = ImageView.ScaleType.CENTER_CROP
        deleteIcon.layoutParams = params
        delete?.addView(deleteIcon)
        deleteContainer.addView(delete)
        return deleteContainer
    }

    /**
     * Stores the new TextView in mTipsText and returns that same view.
     */
    private fun createTipsTextView():TextView? {
        mTipsText = TextView(context)
        val deleteTipLp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        deleteTipLp.topMargin = getPx(20)
        deleteTipLp.leftMargin = getPx(48)
        deleteTipLp.rightMargin = getPx(48)
        mTipsText?.gravity = Gravity.CENTER
        mTipsText?.layoutParams = deleteTipLp
        // The size is given in raw pixels after design scaling, so the text scales with the screen
        // like the margins do.
        mTipsText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        mTipsText?.text = getText(idAlertSelectNotice)
        mTipsText?.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        return mTipsText
    }

    /**
     * Not cached, so every getText, getInvocation and getVisable call fetches the manager from
     * ReplaceableUIManager again.
     */
    private fun getElementsManager(): IElementsManager {
        return ReplaceableUIManager.getInterfaceEvent(idAlertSelectName).elementsManager()
    }

    private fun getPx(pxValue: Int): Int {
        return ScreenUtils.getDesignPx(context, pxValue)
    }

    private fun getText(elementID: String): String {
        // A null element text becomes an empty label.
        return getElementsManager().getElement(elementID).text.orEmpty()
    }

    private fun getInvocation(elementID: String): (JSONObject, INormalCallback?) -> Unit {
        return getElementsManager().getElement(elementID).invocation
    }

    private fun getVisable(elementID: String): Boolean {
        return getElementsManager().getElement(elementID).visible
    }
}
