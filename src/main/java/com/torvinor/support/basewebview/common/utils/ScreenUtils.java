package com.torvinor.support.basewebview.common.utils;

import android.content.Context;
import android.content.res.Resources;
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

    /**
     * Shorter side of the screen in pixels, measured once until resetCache.
     */
    private static int sShortSide = -1;

    /**
     * Clears the cached screen size, so the next call measures the screen again (a new activity
     * may have another size or orientation).
     */
    public static void resetCache() {
        sShortSide = -1;
    }

    private static int shortSide(Context context) {
        if (sShortSide <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        }
        return sShortSide;
    }

    /**
     * A size of the design (720 px on the shorter side) in screen pixels, as getPx.
     */
    public static int getDesignPx(Context context, float px) {
        return (int) (px / 720.0F * shortSide(context));
    }

    public static int getDesignPx(Context context, int px) {
        return getDesignPx(context, (float) px);
    }

    /**
     * Pixels in density-independent pixels.
     */
    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getRealPx(Context context, int px) {
        return getDesignPx(context, px);
    }

    /**
     * Width of a dialog card in portrait.
     */
    public static int getLayoutWidth(Context context) {
        return getDesignPx(context, 642F);
    }

    /**
     * Width of a dialog card in landscape.
     */
    public static int getHorizenLayoutWidth(Context context) {
        return getDesignPx(context, 794F);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    /**
     * Whether the system shows a software navigation bar.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    private static int systemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static RuntimeDirector m__m;
}
