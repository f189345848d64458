/*
 * Builds the confirm dialog's content in code from replaceable UI elements under "Common.Confirm".
 * The init block creates a centered vertical container. It then adds the notice title only when
 * that element is visible, and the two-button row only when both button elements are visible, so
 * either part may be absent. Texts come from the elements manager, and each button click runs its
 * element's invocation with an empty JSONObject. Fonts are applied last, to this view, after all
 * children have been added.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.support.base.view.WordWrapTextView
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

internal class ConfirmLayout(context: Context) : RelativeLayout(context) {

  init {
    this.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    val linearLayout = createParent()
    // One manager supplies every text and click action used below.
    val manager = ReplaceableUIManager.getInterfaceEvent("Common.Confirm").elementsManager()
    // createTitle and createTwoButton call getElement without null checks, so each runs only after
    // checkElementVisibility has found a visible element for every id it uses, which also means
    // the manager is non-null.
    if (UPTools.checkElementVisibility(manager, "Common.Confirm.Notice")) {
      linearLayout.addView(createTitle(manager))
    }
    if (UPTools.checkElementVisibility(
        manager,
        "Common.Confirm.LeftButton",
        "Common.Confirm.RightButton"
      )
    ) {
      linearLayout.addView(createTwoButton(manager))
    }
    addView(linearLayout)
    setFont()
  }

  /**
   * The column is 560 units wide after getRealPx conversion and is centered in this
   * RelativeLayout. It uses the secondary button nine-patch as its background only when that image
   * loads; otherwise it has no background. Padding is 30 on the left and right, 70 on top and 0 at
   * the bottom. Space below comes only from the button row's bottom margin of 44, so without that
   * row the title touches the bottom edge.
   */
  private fun createParent(): ViewGroup {
    val linearLayout = LinearLayout(context)
    linearLayout.orientation = LinearLayout.VERTICAL
    linearLayout.layoutParams =
      LayoutParams(ScreenUtils.getRealPx(context, 560), LayoutParams.WRAP_CONTENT)
          .apply { addRule(CENTER_IN_PARENT) }
    val backgroundNine = DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_default.png")
    if (backgroundNine != null) {
      linearLayout.background = backgroundNine
    }
    val lrPadding: Int = ScreenUtils.getRealPx(context, 30)
    val tPadding: Int = ScreenUtils.getRealPx(context, 70)
    val bPadding: Int = 0
    linearLayout.setPadding(lrPadding, tPadding, lrPadding, bPadding)
    return linearLayout
  }

  private fun createTitle(elementsManager: IElementsManager): TextView {
    val textView = WordWrapTextView(context)
    textView.text = elementsManager.getElement("Common.Confirm.Notice").text
    // The size is given in raw pixels (COMPLEX_UNIT_PX), so the value from getRealPx(28) gets no
    // further sp scaling.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
    // The layout gravity centers the view within the column, and the text gravity below centers
    // the wrapped lines inside it.
    textView.layoutParams =
      LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
          .apply {
            this.gravity = Gravity.CENTER_HORIZONTAL
          }
    textView.gravity = Gravity.CENTER_HORIZONTAL
    textView.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
    return textView
  }

  /**
   * Builds a horizontal row 80 tall, with 60 above it and 44 below. It holds two weight-1 buttons
   * that split the width equally, and their 9-unit inner margins leave an 18-unit gap between
   * them. The left button uses the secondary images and colors, and the right button uses the
   * primary ones.
   */
  private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
    val linearLayout = LinearLayout(context)
    linearLayout.layoutParams =
      LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getRealPx(context, 80))
          .apply {
            this.topMargin = ScreenUtils.getRealPx(context, 60)
            this.bottomMargin = ScreenUtils.getRealPx(context, 44)
          }
    val secondaryButton = Button(context)
    // Clearing the animator removes the default pressed elevation animation, so only the
    // background images show the press.
    secondaryButton.stateListAnimator = null
    secondaryButton.layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f
    ).apply { this.rightMargin = ScreenUtils.getRealPx(context, 9) }
    secondaryButton.text = elementsManager.getElement("Common.Confirm.LeftButton").text
    secondaryButton.setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
    secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
    secondaryButton.gravity = Gravity.CENTER
    secondaryButton.setPadding(0, 0, 0, 0)
    secondaryButton.background = DrawableUtils.newSelector(
      DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_default.png"),
      DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_pressed.png")
    )
    // The element is looked up again on each tap, so the tap runs whatever invocation the manager
    // holds at that moment.
    secondaryButton.setOnClickListener {
      elementsManager.getElement("Common.Confirm.LeftButton").invocation.invoke(JSONObject(), null)
    }
    linearLayout.addView(secondaryButton)

    val primaryButton = Button(context)
    primaryButton.stateListAnimator = null
    primaryButton.layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f
    ).apply { this.leftMargin = ScreenUtils.getRealPx(context, 9) }
    primaryButton.setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
    primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
    primaryButton.gravity = Gravity.CENTER
    primaryButton.setPadding(0, 0, 0, 0)
    primaryButton.background = DrawableUtils.newSelector(
      DrawableUtils.createNinePatch(context, "sdk/img/m_btn_primary_default.png"),
      DrawableUtils.createNinePatch(context, "sdk/img/m_btn_primary_pressed.png")
    )
    primaryButton.setOnClickListener {
      elementsManager.getElement("Common.Confirm.RightButton").invocation.invoke(JSONObject(), null)
    }
    primaryButton.text = elementsManager.getElement("Common.Confirm.RightButton").text
    linearLayout.addView(primaryButton)
    return linearLayout
  }

  /**
   * Any exception from resolving the font path, creating the typeface or applying them is logged
   * at debug level and swallowed, so the views keep their current font.
   */
  private fun setFont() {
    //获取不到fontType可以不处理字体
    try {
      val font = ComboFontManager.getFontEntirePath(context, UAContext.language)
      val typeface = ComboFontManager.createTypeface(context)
      ComboFontManager.applyFont(this, font, typeface)
    } catch (e: Exception) {
      LogUtils.d(e.message)
    }
  }
}
