/*
 * A primary-style button: sets text colour, size and centring at construction and removes the
 * default state animator on API 21 and above. It then posts the background so that it is applied
 * after construction, when a measured height can be read. The background is a selector of a
 * default and a pressed image. It uses half-circle ends sized by the button's height when
 * DrawableUtils says so, and plain nine-patches otherwise.
 */
package com.torvinor.framework.view;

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
        RuntimeDirector m__m = MainStyleButton.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        this.setTextColor(UIConfigCenter.Colors.INSTANCE.getBTN_TEXT_PRIMARY());
        setClickable(true);
        // Text size in raw pixels, scaled from the shared design size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_28()));
        setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the state list animator removes the default press elevation animation of
            // buttons on API 21 and above.
            setStateListAnimator(null);
        }
        // Deferred with post because getHeight() is still 0 inside the constructor; the
        // half-circle images need the real height.
        post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    m__m1.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // Half-circle images take the current height, so a button whose height changes
                // later keeps the corner size from this first run.
                if (DrawableUtils.isHalfCircleMainButton(getContext())) {
                    setBackgroundDrawable(DrawableUtils.newSelector(
                            DrawableUtils.createHalfCircleNinePatch(getContext(), "sdk/img/m_btn_primary_default.png", MainStyleButton.this.getHeight()),
                            DrawableUtils.createHalfCircleNinePatch(getContext(), "sdk/img/m_btn_primary_pressed.png", MainStyleButton.this.getHeight())));
                } else {
                    setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.createNinePatch(getContext(), "sdk/img/m_btn_primary_default.png"),
                            DrawableUtils.createNinePatch(getContext(), "sdk/img/m_btn_primary_pressed.png")));
                }
            }
        });
        // Runs before the posted background is applied, since the runnable only runs later on the
        // view's message queue.
        setPadding(0, 0, 0, 0);
    }


}
