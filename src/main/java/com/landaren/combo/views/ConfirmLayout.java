/*
 * Builds a centred confirm dialog card from the "Common.Confirm" replaceable-UI element set. The
 * card holds a notice line over a row with a cancel button and a confirm button. The constructor
 * reads the three texts first and passes them to init(), which lays the card out and then applies
 * the configured font across it. Both buttons look up and run their element's invocation at click
 * time, and no public method exists to replace those handlers.
 */
package com.landaren.combo.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;
import com.torvinor.framework.view.MainStyleButton;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class ConfirmLayout extends RelativeLayout {

    /**
     * The texts are read before any view exists; each getText() call resolves the element manager
     * again.
     */
    public ConfirmLayout(Context context) {
        super(context);
        init(getText("Common.Confirm.Notice"),
                getText("Common.Confirm.LeftButton"),
                getText("Common.Confirm.RightButton"));
    }

    private void init(String hintStr,
                      String cancelStr,
                      String confirmStr) {
        LinearLayout confirmLayout = new LinearLayout(getContext());
        confirmLayout.setOrientation(LinearLayout.VERTICAL);
        // A 48 design-unit padding on every side of the 580-wide card sets the inset for both the
        // notice and the button row.
        confirmLayout.setPadding(getPx(48), getPx(48), getPx(48), getPx(48));
        RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT);
        laParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirmLayout.setBackground(DrawableUtils.createNinePatch(getContext(), "sdk/img/m_alert_bg_secondary_default.png"));
        confirmLayout.setLayoutParams(laParams);

        TextView hint = new TextView(getContext());
        hint.setGravity(Gravity.CENTER);
        hint.setText(hintStr);
        hint.setTextColor(UIConfigCenter.Colors.INSTANCE.getTITLE_TEXT());
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));

        confirmLayout.addView(hint);

        confirmLayout.addView(createBottomView(cancelStr, confirmStr));

        addView(confirmLayout);
        // Runs after the card is attached so the font reaches every child; any failure is logged
        // and the default typeface stays.
        String fontFullPath = ComboFontManager.getFontEntirePath(getContext());
        if (!TextUtils.isEmpty(fontFullPath)) {
            try {
                ComboFontManager.applyFont(this, fontFullPath,
                        ComboFontManager.createTypeface(this.getContext()));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * The row is 80 design units tall with 40 above it. Each button has weight 1 and a 16 inner
     * margin, so they split the width equally with a 32 gap between them.
     */
    private LinearLayout createBottomView(String cancelStr, String confirmStr) {
        LinearLayout buttonLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsbuttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(80));
        paramsbuttonLayout.topMargin = getPx(40);
        buttonLayout.setLayoutParams(paramsbuttonLayout);

        Button cancel = new Button(getContext());


        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        params1.rightMargin = getPx(16);
        cancel.setLayoutParams(params1);
        cancel.setTextColor(UIConfigCenter.Colors.INSTANCE.getBTN_TEXT_SECONDARY());
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_28()));
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(cancelStr);

        // With the half-circle style, both state images are built with the 80 button height so the
        // rounded ends fit that height; otherwise plain nine-patches are used.
        if (DrawableUtils.isHalfCircleMainButton(getContext())) {
            cancel.setBackground(DrawableUtils.newSelector(
                    DrawableUtils.createHalfCircleNinePatch(getContext(), "sdk/img/m_btn_secondary_default.png", getPx(80)),
                    DrawableUtils.createHalfCircleNinePatch(getContext(), "sdk/img/m_btn_secondary_pressed.png", getPx(80))));
        } else {
            cancel.setBackground(DrawableUtils.newSelector(
                    DrawableUtils.createNinePatch(getContext(), "sdk/img/m_btn_secondary_default.png"),
                    DrawableUtils.createNinePatch(getContext(), "sdk/img/m_btn_secondary_pressed.png")));
        }
        // Removing the state animator drops the default press elevation of a standard Button, so
        // only the selector background shows the press.
        cancel.setStateListAnimator(null);
        // Zero padding keeps the label from being clipped inside the fixed 80-unit height; the
        // confirm button gets the same below.
        cancel.setPadding(0,0,0,0);
        buttonLayout.addView(cancel);


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched on each click, so the left-button element's current invocation runs with
                // an empty JSON object and no callback.
                final Function2<JSONObject, INormalCallback, Unit> invocation =
                        ConfirmLayout.this.getInvocation("Common.Confirm.LeftButton");
                invocation.invoke(new JSONObject(), null);
            }
        });

        MainStyleButton confirm = new MainStyleButton(getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(),
                Text.INSTANCE.getSIZE_28()));
        confirm.setPadding(0,0,0,0);
        params2.leftMargin = getPx(16);
        confirm.setLayoutParams(params2);
        confirm.setText(confirmStr);

        buttonLayout.addView(confirm);

        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Function2<JSONObject, INormalCallback, Unit> invocation =
                        ConfirmLayout.this.getInvocation("Common.Confirm.RightButton");
                invocation.invoke(new JSONObject(), null);
            }
        });

        // Set after the other styling so the primary button colour is the last one applied to the
        // label.
        confirm.setTextColor(UIConfigCenter.Colors.INSTANCE.getBTN_TEXT_PRIMARY());
        return buttonLayout;
    }

    private int getPx(int design) {
        return ScreenUtils.getDesignPx(getContext(), design);
    }

    /**
     * Looks up the "Common.Confirm" element set on every call rather than caching it.
     */
    public IElementsManager getElementsManager(){
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Confirm").elementsManager();
    }

    public String getText(String key){
        return getElementsManager().getElement(key).getText();
    }

    public Function2<JSONObject, INormalCallback, Unit> getInvocation(String key){
        return getElementsManager().getElement(key).getInvocation();
    }

}
