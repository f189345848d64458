/*
 * Builds a two-button dialog view: a 580-unit scroll view, centered in this RelativeLayout, holds
 * a padded vertical panel with the tip text above a row of two 230-unit buttons. Taps on the
 * buttons are passed on through the public listener field, which setOnClickListener fills after
 * construction: the left button calls onLeftButtonClick and the right one calls
 * onRightButtonClick. Each method first checks the static m__m hook with its own index, and skips
 * its body when redirected. The font is applied last, after the whole view tree has been built.
 */
package com.landaren.combo.views;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinor.support.base.Icon;
import com.torvinor.support.base.UIConfigCenter;
import com.torvinor.framework.view.MainStyleButton;
import com.torvinor.support.base.view.WordWrapTextView;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.info.SDKInfo;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * Dialog with a tip text and two buttons side by side: a secondary one on the left and a
 * main-style one on the right.
 */
public class TwoButtonDialogView extends RelativeLayout {

  /**
   * Static hook shared by all instances. Indices 0 to 4 map to init, createTip, createBottomView,
   * getPx and setOnClickListener, and the anonymous click listeners each have their own hook.
   */
  public static RuntimeDirector m__m;

  /**
   * Callback with one method per button; the view itself never calls anything other than these
   * two.
   */
  public interface OnClickListener{
	  void onLeftButtonClick();
	  void onRightButtonClick();
  }

  /**
   * Read at click time, so a listener set after construction still takes effect; with null, clicks
   * do nothing.
   */
  public OnClickListener listener;

  /**
   * Builds the whole view at once. listener stays null until setOnClickListener is called, so taps
   * before then are ignored.
   */
  public TwoButtonDialogView(Context context, String title, String tips, String leftText, String rightText) {
		super(context);
	// The title argument is passed on but never shown; only tips is displayed.
	init(context,title, tips, leftText, rightText);
  }


  private void init(final Context context, String title, String tips, String leftText, String rightText) {

    RuntimeDirector runtimeDirector = TwoButtonDialogView.m__m;
    if (runtimeDirector != null  && runtimeDirector.isRedirect(0)) {
        runtimeDirector.invocationDispatch(0, this,
                context, title, tips,leftText,rightText);
        return;
    }

      ScrollView scrollView = new ScrollView(context);
      scrollView.setVerticalScrollBarEnabled(false);
      // 580 units wide; the wrapper's 48 padding on each side leaves 484 units for the two
      // 230-unit buttons, so a 24-unit gap remains between them.
      LayoutParams scrollParams = new LayoutParams(getPx(580),
              LayoutParams.WRAP_CONTENT);
      scrollParams.addRule(CENTER_IN_PARENT);
      scrollView.setLayoutParams(scrollParams);

      LinearLayout wrapper = new LinearLayout(getContext());
      wrapper.setOrientation(LinearLayout.VERTICAL);
      wrapper.setPadding(getPx(48), getPx(48), getPx(48), getPx(48));
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
      params.addRule(CENTER_IN_PARENT);
      wrapper.setLayoutParams(params);
      wrapper.setBackground(DrawableUtils.createNinePatch(getContext(),
              Icon.INSTANCE.getIcon("sdk/img/m_alert_bg_secondary_default.png")));

	  // The tip is added before the button row, so it appears above it in the vertical wrapper.
	  wrapper.addView(createTip(context, tips));
	  wrapper.addView(createBottomView(context, leftText, rightText));
	  scrollView.addView(wrapper);
	  // A ScrollView can hold only one direct child, which is why both parts go into the wrapper
	  // first.
	  addView(scrollView);

	  // Unlike the one-button dialog, nothing happens here when no font path is set.
	  String fontEntirePath = ComboFontManager.getFontEntirePath(context);
	  if (!TextUtils.isEmpty(fontEntirePath)) {
	    try {
		  ComboFontManager.applyFont(this,
			  fontEntirePath,
				ComboFontManager.createTypeface(getContext()));
		} catch (Exception e) {
				LogUtils.d(e.getMessage());
			}
	}
}

  /**
   * The tip text is only as wide as its content and is centered by layout gravity. Its 35-unit top
   * margin adds to the wrapper's 48-unit padding, so the text starts 83 units below the panel's
   * top edge.
   */
  private TextView createTip(Context context, String tips) {
    RuntimeDirector runtimeDirector = TwoButtonDialogView.m__m;
    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
        return (TextView) runtimeDirector.invocationDispatch(1, this, context, tips);
    }
    WordWrapTextView text = new WordWrapTextView(context);
	text.setText(tips);
	text.setTextColor(UIConfigCenter.Colors.INSTANCE.getTITLE_TEXT());
	// The size is a fixed 28 design units converted to pixels, and COMPLEX_UNIT_PX stops the
	// system from scaling it again.
	text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.topMargin = getPx(35);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    text.setLayoutParams(params);
    return text;
  }


  /**
   * Builds an 80-unit-tall RelativeLayout row, 40 units below the tip, with the left button pinned
   * to the left edge and the right button pinned to the right edge.
   */
  private RelativeLayout createBottomView(Context context, String leftText, String rightText) {

      RuntimeDirector runtimeDirector = TwoButtonDialogView.m__m;
      if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
          return (RelativeLayout) runtimeDirector.invocationDispatch(2, this, context, leftText, rightText);
      }
      RelativeLayout view = new RelativeLayout(context);
	  // The row is 80 units tall and its buttons match that height.
	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80));
	  params.topMargin = getPx(40);
	  view.setLayoutParams(params);
      // The left button is a plain Button styled by hand: text size, secondary color and a
      // selector background.
      Button button1 = new Button(context);

	  // Each button is 230 units wide; MATCH_PARENT height makes it fill the 80-unit row.
	  RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(getPx(230),  LayoutParams.MATCH_PARENT);
	  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	  button1.setLayoutParams(layoutParams);
	  button1.setText(leftText);
	  button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
	  button1.setTextColor(UIConfigCenter.Colors.INSTANCE.getBTN_TEXT_SECONDARY());
	  button1.setOnClickListener(new View.OnClickListener() {
          public static RuntimeDirector m__m;

          @Override
          public void onClick(View v) {
              RuntimeDirector runtimeDirector = m__m;
              if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                  runtimeDirector.invocationDispatch(0, this, v);
                  return;
              }
              if(listener != null){
                  listener.onLeftButtonClick();
              }
          }
      });

	  view.addView(button1);
	
	  // Pressed and default nine-patch images give the left button its pressed-state feedback.
	  button1.setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.createNinePatch(getContext(),
	          Icon.INSTANCE.getIcon("sdk/img/m_btn_secondary_default.png")),
                DrawableUtils.createNinePatch(getContext(),
                        Icon.INSTANCE.getIcon("sdk/img/m_btn_secondary_pressed.png"))));
	
	  // 去掉5.0以后的button阴影效果
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    // setStateListAnimator exists only from API 21; removing it drops the default elevation
	    // and shadow.
	    button1.setStateListAnimator(null);
	  }
	  // The right button is a MainStyleButton, so only its size, text, text size and primary text
	  // color are set here.
	  Button button2 = new MainStyleButton(context);
	  RelativeLayout.LayoutParams layoutParams2 =  new RelativeLayout.LayoutParams(getPx(230),  LayoutParams.MATCH_PARENT);
	  layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  button2.setLayoutParams(layoutParams2);
	  button2.setText(rightText);
	  button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
	  button2.setTextColor(UIConfigCenter.Colors.INSTANCE.getBTN_TEXT_PRIMARY());
	  // Like the left button, this reads the listener field at tap time rather than capturing a
	  // value at build time.
	  button2.setOnClickListener(new View.OnClickListener() {
          public static RuntimeDirector m__m;

          @Override
          public void onClick(View v) {
              RuntimeDirector runtimeDirector = m__m;
              if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                  runtimeDirector.invocationDispatch(0, this, v);
                  return;
              }
              if (listener != null){
                  listener.onRightButtonClick();
              }
          }
      });

	  // The pressed color applies only to the right button; the left button's feedback comes from
	  // its selector background.
	  if (SDKInfo.INSTANCE.isNap()) {
	    // The touch listener returns false, so clicks still reach the OnClickListener;
	    // ACTION_CANCEL restores the default color like ACTION_UP.
	    button2.setOnTouchListener((v, event) -> {
		  if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 0xFF333333 is an opaque dark grey shown while the finger is down.
				button2.setTextColor( 0xFF333333);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				button2.setTextColor(0xFFFFFFFF);
			}
			return false;
		});
	}
	  // The order in which the two buttons are added does not affect placement, because the left
	  // and right alignment rules position them.
	  view.addView(button2);
	  return view;
  }

  /**
   * Converts design units to pixels for this screen, and can be redirected through hook index 3.
   */
  private int getPx(int px) {
      RuntimeDirector runtimeDirector = TwoButtonDialogView.m__m;
      if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
          return (int) runtimeDirector.invocationDispatch(3, this, px);
      }
      return ScreenUtils.getDesignPx(getContext(), px);
  }

  /**
   * This overloads View.setOnClickListener(View.OnClickListener) and does not replace it; it only
   * stores the two-button callback.
   */
  public void setOnClickListener(OnClickListener listener) {

      // Replacing the listener at any time is allowed, and passing null turns both buttons into
      // no-ops.
      RuntimeDirector runtimeDirector = TwoButtonDialogView.m__m;
      if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
          runtimeDirector.invocationDispatch(4, this, listener);
          return;
      }
      this.listener = listener;

  }
}
