package com.torvinor.support.basewebview.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ScreenUtils {
    public static boolean isPortrait(Context context) {
        if (m__m == null || !m__m.isRedirect(0)) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // A square display gives false both here and in isLandscape.
            return (dm.heightPixels > dm.widthPixels);
        } else {
            Object[] redirect = new Object[]{context};
            return (boolean) m__m.invocationDispatch(0, null, redirect);
        }
    }

    public static boolean isLandscape(Context context) {
        if (m__m == null || !m__m.isRedirect(1)) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return (dm.heightPixels < dm.widthPixels);
        } else {
            Object[] redirect = new Object[]{context};
            return (boolean) m__m.invocationDispatch(1, null, redirect);
        }
    }

    /**
     * 将px转换为当前Activity单位
     * @param px The px of UI UE(720x*)
     */
    public static int getPx(Context context, int px) {
        if (m__m == null || !m__m.isRedirect(2)) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Design sizes assume 720 px on the shorter side; on a 1080x1920 screen, 100 becomes
            // 150, truncated toward zero.
            float base = 720.0F;
            float ratio = Math.min(dm.widthPixels, dm.heightPixels);
            return (int) (px / base * ratio);
        } else {
            Object[] redirect = new Object[]{context, px};
            return (int) m__m.invocationDispatch(2, null, redirect);
        }
    }

    public static RuntimeDirector m__m;
}
