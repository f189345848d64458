/*
 * Builds a primary-style button in code: the constructor calls init, which sets the text color,
 * size and gravity from shared UI config and removes the press animator and padding. init also
 * posts a task that sets the default and pressed background once the view has a height. init and
 * the posted Runnable each check their own static m__m and hand the call to invocationDispatch
 * when it redirects their index.
 */
package com.torvinor.module.platform.zxing.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class MainStyleButton extends Button {

    public static RuntimeDirector m__m;

    public MainStyleButton(Context context) {
        super(context);
        init();

    }

    private void init() {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        setTextColor(UIConfigCenter.Colors.INSTANCE.getBTN_TEXT_PRIMARY());
        // The size is applied in raw pixels after ScreenUtils.getDesignPx scales the design size
        // SIZE_28 to this device.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_28()));
        setGravity(Gravity.CENTER);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // StateListAnimator exists from Lollipop on; setting it to null removes the button's
            // default press elevation animation.
            setStateListAnimator(null);
        }

        // the background depends on the measured height, so it is set after layout
        post(new Runnable() {
            // This Runnable has its own m__m, separate from the button's field.
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                if (m__m != null && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // The half-circle nine-patch is sized from getHeight(), which has a real value
                // only after layout, which is why this runs from post. Both branches pass
                // newSelector the default image first and the pressed image second.
                if (DrawableUtils.isHalfCircleMainButton(getContext())) {
                    setBackgroundDrawable(DrawableUtils
                            .newSelector(
                                    DrawableUtils.createHalfCircleNinePatch(getContext(), "sdk/img/m_btn_primary_default.png", getHeight()),
                                    DrawableUtils.createHalfCircleNinePatch(getContext(), "sdk/img/m_btn_primary_pressed.png", getHeight())));
                } else {
                    setBackgroundDrawable(DrawableUtils
                            .newSelector(
                                    DrawableUtils.createNinePatch(getContext(), "sdk/img/m_btn_primary_default.png"),
                                    DrawableUtils.createNinePatch(getContext(), "sdk/img/m_btn_primary_pressed.png")));
                }
            }
        });

        // Zero padding gives the centered text the button's whole area.
        setPadding(0, 0, 0, 0);
    }
}
