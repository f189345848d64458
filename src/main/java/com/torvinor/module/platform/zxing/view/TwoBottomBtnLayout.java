/*
 * Builds in code a centered panel with a message above a row of two buttons, and forwards taps to
 * an Action set through setAction. The constructor calls init, which creates the vertical panel
 * with its background, padding and white centered text, appends the row from createBottomView,
 * adds the panel, then applies the font. The left button gets a secondary style here and the right
 * one is a MainStyleButton. Taps do nothing while mAction is null. Design sizes pass through
 * getPx, and each method and listener checks m__m first.
 */
package com.torvinor.module.platform.zxing.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.Icon;
import com.torvinor.support.base.UIConfigCenter;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class TwoBottomBtnLayout extends RelativeLayout {
    public static RuntimeDirector m__m;
    /**
     * Stays null until setAction is called. The listeners read it at tap time, so it can be set
     * after construction, as TwoBottomBtnDialog does.
     */
    public Action mAction;

    public TwoBottomBtnLayout(Context context, String content, String leftText, String rightText) {
        super(context);
        // The whole view tree is built here with a null title and intent, so the content and
        // labels are fixed once construction ends.
        init(null, null, content, leftText, rightText);
    }

    public void setAction(Action action) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, action);
            return;
        }
        mAction = action;
    }

    private void init(String title, Intent intent, String content, String leftText, String rightText) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, title, intent, content, leftText, rightText);
            return;
        }

        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rootViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The panel is full width with its height wrapping its content, and it is centered both
        // ways inside this RelativeLayout.
        rootViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The asset path passes through Icon.getIcon before the nine-patch is made; the button
        // images below are resolved the same way.
        String bg = Icon.INSTANCE.getIcon("sdk/img/m_alert_bg_secondary_default.png");
        rootView.setBackgroundDrawable(DrawableUtils.createNinePatch(getContext(), bg));
        // Adds 48 design pixels of padding on every side, each value scaled by getPx.
        rootView.setPadding(getPx(48),
                getPx(48),
                getPx(48),
                getPx(48));
        rootView.setLayoutParams(rootViewParams);

        TextView contentView = new TextView(getContext());
        contentView.setGravity(Gravity.CENTER);
        contentView.setText(content);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        rootView.addView(contentView);
        // The order of addView puts the message above the button row.
        rootView.addView(createBottomView(title, intent, leftText, rightText));
        addView(rootView);
        // Runs last, after every child exists, because applyFont is given this whole layout.
        setFont();
    }

    private LinearLayout createBottomView(final String title, final Intent intent, String leftText, String rightText) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (LinearLayout) m__m.invocationDispatch(2, this, title, intent, leftText, rightText);
        }
        LinearLayout parent = new LinearLayout(getContext());
        // The row is 80 design pixels tall and sits 40 design pixels below the message.
        LinearLayout.LayoutParams buttonLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80));
        buttonLayParams.topMargin = getPx(40);
        parent.setLayoutParams(buttonLayParams);

        Button cancelButtonView = new Button(getContext());
        // Both buttons use weight 1 in the parent's default horizontal orientation, so they split
        // the row evenly. This right margin of 16 and the confirm button's left margin of 16 leave
        // a gap of 32 design pixels.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80), 1);
        cancelParams.rightMargin = getPx(16);
        cancelButtonView.setLayoutParams(cancelParams);
        cancelButtonView.setTextColor(UIConfigCenter.Colors.INSTANCE.getBTN_TEXT_SECONDARY());
        // Uses the same design size of 28 as the message, passed to getDesignPx directly as a
        // float.
        cancelButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 28.0F));
        cancelButtonView.setGravity(Gravity.CENTER);
        cancelButtonView.setPadding(0, 0, 0, 0);
        cancelButtonView.setText(leftText);
        // The row height is fixed at getPx(80), so the half-circle images can be sized at once,
        // without MainStyleButton's post-layout step.
        if (DrawableUtils.isHalfCircleMainButton(getContext())) {
            cancelButtonView.setBackgroundDrawable(DrawableUtils
                    .newSelector(
                            DrawableUtils.createHalfCircleNinePatch(getContext(), Icon.INSTANCE.getIcon("sdk/img/m_btn_secondary_default.png"), getPx(80)),
                            DrawableUtils.createHalfCircleNinePatch(getContext(), Icon.INSTANCE.getIcon("sdk/img/m_btn_secondary_pressed.png"), getPx(80))));
        } else {
            cancelButtonView.setBackgroundDrawable(DrawableUtils
                    .newSelector(
                            DrawableUtils.createNinePatch(getContext(), Icon.INSTANCE.getIcon("sdk/img/m_btn_secondary_default.png")),
                            DrawableUtils.createNinePatch(getContext(), Icon.INSTANCE.getIcon("sdk/img/m_btn_secondary_pressed.png"))));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Removes the default press elevation animation, matching MainStyleButton.
            cancelButtonView.setStateListAnimator(null);
        }
        parent.addView(cancelButtonView);
        cancelButtonView.setOnClickListener(new OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                if (m__m != null && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, v);
                    return;
                }
                // Guards against taps that come before setAction.
                if (mAction != null) {
                    mAction.onLeftClick();
                }
            }
        });

        // The right button takes MainStyleButton's primary look and its post-layout background;
        // only its size and text are set here.
        MainStyleButton confirmButtonView = new MainStyleButton(getContext());
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80), 1);
        confirmParams.leftMargin = getPx(16);
        confirmButtonView.setLayoutParams(confirmParams);
        confirmButtonView.setText(rightText);
        parent.addView(confirmButtonView);
        confirmButtonView.setOnClickListener(new OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                if (m__m != null && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, v);
                    return;
                }
                // Same null guard as the left button.
                if (mAction != null) {
                    mAction.onRightClick();
                }
            }
        });

        return parent;
    }

    private void setFont() {
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        // Any exception from the font manager is logged and swallowed, leaving the default
        // typeface and the layout still usable.
        try {
            ComboFontManager.applyFont(this, ComboFontManager.getFontEntirePath(getContext()),
                    ComboFontManager.createTypeface(getContext()));
        } catch (Exception e) {
            ComboLog.d("zxing set font error", e);
        }
    }

    private int getPx(int designPx) {
        if (m__m != null && m__m.isRedirect(4)) {
            return (int) m__m.invocationDispatch(4, this, designPx);
        }
        // Scales a design pixel value to device pixels for this view's context.
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    /**
     * onLeftClick fires from the secondary (left) button and onRightClick from the MainStyleButton
     * (right).
     */
    public interface Action {
        void onLeftClick();

        void onRightClick();
    }
}
