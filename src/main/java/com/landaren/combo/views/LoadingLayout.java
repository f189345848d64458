/*
 * Builds a rounded, translucent dark panel with an animated loading image followed by a
 * single-line text label. The constructor calls init, which creates the two children through the
 * helper methods, sets background, padding and centering, then applies the font; setText later
 * changes the label. Each method first checks m__m: when it is set and isRedirect returns true for
 * that method's index (0 to 3), the call goes to invocationDispatch and the method's own body is
 * skipped.
 */
package com.landaren.combo.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.support.base.Icon;
import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;
import com.landaRen.support.anim.LoadingAnimation;
import com.landaRen.support.bg.RoundCorner;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class LoadingLayout extends LinearLayout {

    /**
     * Read at the start of every method; while it is null, every method runs its own body.
     */
    public static RuntimeDirector m__m;

    public int mLayoutwidth;

    /**
     * Built by createTitleView during init and written by setText.
     */
    public TextView mText;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {

        RuntimeDirector runtimeDirector = LoadingLayout.m__m;
        // Index 0 stands for init; when dispatched, none of the children, background or padding
        // below are set here.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, context);
            return;
        }
        mLayoutwidth = ScreenUtils.getLayoutWidth(context);

        ImageView proImg = createLoadingImage(context);

        mText = createTitleView(context);

        // ARGB color 0xB3000000 is black with alpha 179 of 255, about 70% opaque, drawn with a 16
        // design-px corner radius.
        setBackgroundDrawable(new RoundCorner(0xB3000000, ScreenUtils.getDesignPx(context, 16.0f)));

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setPadding(ScreenUtils.getDesignPx(context, 40.0f), ScreenUtils.getDesignPx(context, 20.0f),
                ScreenUtils.getDesignPx(context, 40.0f), ScreenUtils.getDesignPx(context, 20.0f));

        // Adding the image before the label places it on the left, since a LinearLayout lays out
        // children horizontally by default.
        addView(proImg);
        addView(mText);

        setGravity(Gravity.CENTER);

        // A font failure is only logged, so the panel still shows with the default typeface.
        try {
            ComboFontManager.applyFont(this,
                    ComboFontManager.getFontEntirePath(context),
                    ComboFontManager.createTypeface(getContext()));
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }


    }

    private ImageView createLoadingImage(Context context) {
        RuntimeDirector runtimeDirector = LoadingLayout.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (ImageView) runtimeDirector.invocationDispatch(1, this, context);
        }
        ImageView proImg = new ImageView(context);
        proImg.setImageDrawable(DrawableUtils.getDrawable(context,
                Icon.INSTANCE.getIcon("sdk/img/loading_dbg_default.png")));
        proImg.startAnimation(new LoadingAnimation(context,600));

        LayoutParams proImgParam = new LayoutParams(
                ScreenUtils.getDesignPx(context, 40f),
                ScreenUtils.getDesignPx(context, 40f));

        // This right margin is the only gap between the image and the label.
        proImgParam.rightMargin = ScreenUtils.getDesignPx(context, 20f);
        proImg.setLayoutParams(proImgParam);
        return proImg;
    }


    private TextView createTitleView(Context context) {
        RuntimeDirector runtimeDirector = LoadingLayout.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (TextView) runtimeDirector.invocationDispatch(2, this, context);
        }
        TextView tv = new TextView(context);
        tv.setTextColor(UIConfigCenter.Colors.INSTANCE.getTOAST_TEXT());
        tv.setSingleLine(true);
        // The size is given in raw pixels because getDesignPx has already converted it, so it is
        // not scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScreenUtils.getDesignPx(context, Text.INSTANCE.getSIZE_28()));
        return tv;
    }


    /**
     * 设置loading的文字
     */
    public void setText(String text) {

        RuntimeDirector runtimeDirector = LoadingLayout.m__m;
        // Index 3 stands for setText.
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, text);
            return;
        }
        mText.setText(text);
    }

}
