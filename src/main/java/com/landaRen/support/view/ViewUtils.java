/*
 * Builds centred TextViews and colour-filled ImageViews in code. The text builders differ only in
 * the unit given to setTextSize. The three-argument overload passes null text to the pixel
 * variant, createTextViewSP treats the size as scaled pixels, and createTextViewPX treats it as
 * raw pixels. Each method first checks the static director field for its own index, 0 to 4, and
 * returns whatever that dispatch returns.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * Description：view生产工具类
 */

public class ViewUtils {

    /**
     * Description：添加默认textview
     *
     */
    public static TextView createTextView(Context context, int textSize, int color) {
        if (m__m != null && m__m.isRedirect(0)) {
            return (TextView) m__m.invocationDispatch(0, null, context, textSize, color);
        }
        // Forwards with null text, so the size is still read as raw pixels, not sp.
        return createTextView(context, textSize, color, null);
    }

    /**
     * Description：添加默认textview
     *
     */
    public static TextView createTextView(Context context, int textSize, int color, String text) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (TextView) m__m.invocationDispatch(1, null, context, textSize, color, text);
        }
        TextView tv = new TextView(context);
        // Raw pixels: a size of 40 is 40 px on every screen density, with no scaling.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTextColor(color);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Description：添加默认textview，文字单位SP
     *
     */
    public static TextView createTextViewSP(Context context, int textSize, int color, String text) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (TextView) m__m.invocationDispatch(2, null, context, textSize, color, text);
        }
        TextView tv = new TextView(context);
        // COMPLEX_UNIT_SP scales with screen density and the user's font size setting, so 14
        // renders like 14sp in layout XML.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setTextColor(color);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Description：添加默认textview，文字单位PX
     *
     */
    public static TextView createTextViewPX(Context context, int textSize, int color, String text) {
        if (m__m != null && m__m.isRedirect(3)) {
            return (TextView) m__m.invocationDispatch(3, null, context, textSize, color, text);
        }
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTextColor(color);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }


    /**
     * create image view
     *
     * @param context context
     * @param color   color
     * @param w       width
     * @param h       height
     * @return ImageView
     */
    public static ImageView createImageView(Context context, String color, int w, int h) {
        if (m__m != null && m__m.isRedirect(4)) {
            return (ImageView) m__m.invocationDispatch(4, null, context, color, w, h);
        }
        ImageView imv = new ImageView(context);
        // The colour string and size go to DrawableUtils to build the image; w and h are not
        // applied to the ImageView's own layout params.
        imv.setImageDrawable(DrawableUtils.getDrawable(context, color, w, h));
        return imv;
    }

    /**
     * runtimeDirector
     */
    public static RuntimeDirector m__m;

}
