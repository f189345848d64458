/*
 * Decides whether the device reports a display notch and, if the caller asks, brings back the
 * status bar. deal runs four device-specific probes in turn, stopping at the first that reports
 * true, and then requires portrait orientation before it calls showStatusBar. Each probe uses
 * reflection or a package-manager feature query, logs through LogUtils, and turns a null context
 * or any caught failure into false. Each method first checks m__m; if its index is redirected, it
 * returns invocationDispatch's result instead.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager.LayoutParams;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.lang.reflect.Method;

/**
 * desc   : 判断刘海屏的工具类
 */
public class LiuHaiScreenUtils {
    public static RuntimeDirector m__m;

    /**
     * 判定刘海屏并根据开关处理是否需要适配
     *
     * @param activity      当前activity
     * @param processLiuHai 是否适配刘海屏
     * @return 是否是刘海屏
     */
    public static boolean deal(Activity activity, boolean processLiuHai) {
        if (m__m != null && m__m.isRedirect(0)) {
            return ((Boolean)m__m.invocationDispatch(0, null, new Object[]{activity, Boolean.valueOf(processLiuHai)})).booleanValue();
        } else if (!huaweiHasNotchInScreen(activity) && !oppoHasNotchInScreen(activity) && !vivoHasNotchInScreen(activity) && !xiaomiHasNotchInScreen(activity)) {
            return false;
        } else if (!isPortrait(activity)) {
            return false;
        } else {
            if (processLiuHai) {
                showStatusBar(activity);
            }

            return true;
        }
    }

    private static boolean isPortrait(Activity activity) {
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT; landscape or undefined
        // returns false.
        return m__m != null && m__m.isRedirect(1)?((Boolean)m__m.invocationDispatch(1, null, new Object[]{activity})).booleanValue():activity.getResources().getConfiguration().orientation == 1;
    }

    private static void showStatusBar(Activity activity) {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, null, new Object[]{activity});
        } else {
            LayoutParams attrs = activity.getWindow().getAttributes();
            // -1025 is ~1024, so this clears only FLAG_FULLSCREEN and keeps every other flag. The
            // attributes must be set back for the change to take effect.
            attrs.flags &= -1025;
            activity.getWindow().setAttributes(attrs);
            // 512 is FLAG_LAYOUT_NO_LIMITS; clearing it stops the window from laying out beyond
            // the screen decorations.
            activity.getWindow().clearFlags(512);
        }
    }

    private static boolean huaweiHasNotchInScreen(Context context) {
        if (m__m != null && m__m.isRedirect(3)) {
            return ((Boolean)m__m.invocationDispatch(3, null, new Object[]{context})).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            boolean ret = false;

            try {
                ClassLoader cl = context.getClassLoader();
                // The class is looked up by name, so on devices without it this throws
                // ClassNotFoundException and the result stays false.
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The class object is passed as the receiver, which Method.invoke ignores for a
                // static method. A null result would throw on booleanValue and be caught below as
                // a general Exception.
                ret = ((Boolean)get.invoke(HwNotchSizeUtil)).booleanValue();
                LogUtils.i("huawei hasNotchInScreen:" + ret);
            } catch (ClassNotFoundException e) {
                LogUtils.e("huawei hasNotchInScreen ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                LogUtils.e("huawei hasNotchInScreen NoSuchMethodException");
            } catch (Exception e) {
                LogUtils.e("huawei hasNotchInScreen Exception");
            }

            return ret;
        }
    }

    private static boolean oppoHasNotchInScreen(Context context) {
        if (m__m != null && m__m.isRedirect(4)) {
            return ((Boolean)m__m.invocationDispatch(4, null, new Object[]{context})).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            boolean ret = false;

            try {
                PackageManager pm = context.getPackageManager();
                // This is a plain feature-flag query: a device without the flag returns false
                // without throwing.
                ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                LogUtils.i("oppo hasNotchInScreen:" + ret);
            } catch (Exception e) {
                LogUtils.e("oppo hasNotchInScreen Exception");
            }

            return ret;
        }
    }

    private static boolean vivoHasNotchInScreen(Context context) {
        if (m__m != null && m__m.isRedirect(5)) {
            return ((Boolean)m__m.invocationDispatch(5, null, new Object[]{context})).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            boolean ret = false;

            try {
                ClassLoader cl = context.getClassLoader();
                Class ftFeature = cl.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", new Class[]{Integer.TYPE});
                // The method is invoked with the argument 32 and its Boolean answer becomes the
                // result; any reflection failure leaves false.
                ret = ((Boolean)get.invoke(ftFeature, new Object[]{Integer.valueOf(32)})).booleanValue();
                LogUtils.i("vivo hasNotchInScreen:" + ret);
            } catch (ClassNotFoundException e) {
                LogUtils.e("vivo hasNotchInScreen ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                LogUtils.e("vivo hasNotchInScreen NoSuchMethodException");
            } catch (Exception e) {
                LogUtils.e("vivo hasNotchInScreen Exception");
            }

            return ret;
        }
    }

    private static boolean xiaomiHasNotchInScreen(Context context) {
        if (m__m != null && m__m.isRedirect(6)) {
            return ((Boolean)m__m.invocationDispatch(6, null, new Object[]{context})).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            int ret = 0;

            try {
                ClassLoader cl = context.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
                // Reads a system property with default 0. Only the value 1 counts, so 0, an unset
                // property or any other number gives false.
                ret = ((Integer)get.invoke(SystemProperties, new Object[]{"ro.miui.notch", Integer.valueOf(0)})).intValue();
                LogUtils.i("xiaomi hasNotchInScreen:" + ret);
            } catch (Exception e) {
                LogUtils.e("xiaomi hasNotchInScreen Exception");
            }

            return ret == 1;
        }
    }

    public LiuHaiScreenUtils() {
    }
}
