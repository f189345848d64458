/*
 * Finds the screen rectangle of a display notch for an activity, or returns null when none is
 * found. getNotchRect picks the source by API level: below API 27 it returns null, and on API 27
 * it runs a fixed chain of device-specific checks. Those checks read a class through reflection, a
 * system property or a package-manager feature. From API 28 it uses the platform DisplayCutout.
 * Each check swallows its failures and reports false. The matching size method passes a width and
 * height to width2Rect, which centres the notch on the screen edge chosen by the display rotation.
 */
package com.landaren.sdk.hoyolink.internal.floatview.screentools

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.Log

/**
 * 判断是否为刘海屏，刘海屏适配
 */
object LiuHaiScreenUtils {

    /**
     * Each value names where width2Rect puts the notch: top edge for PORTRAIT_0, bottom for
     * PORTRAIT_180, left for LANDSCAPE_90, right for LANDSCAPE_270.
     */
    enum class DisplayOrientation {
        PORTRAIT_0,    // 竖向自然
        PORTRAIT_180,   // 竖向取反的那个方向
        LANDSCAPE_90,   // 横向旋转90度向左（摄像头向右）
        LANDSCAPE_270,  // 横向旋转90度向右 （摄像头向左）
    }

    fun getNotchRect(activity: Activity): Rect? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) return null
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            val disPlayRotation = getDisplayRotation(activity)
            // Checks run in this order and the first true wins, so a device matching two checks
            // gets the earlier size; no match gives null.
            return when {
                huaweiHasNotchInScreen(activity) -> {
                    getHuaweiNotchSize(activity, disPlayRotation)
                }
                xiaomiHasNotchInScreen(activity) -> {
                    xiaomiNotchSize(activity, disPlayRotation)
                }
                vivoHasNotchInScreen(activity) -> {
                    vivoNotchSize(activity, disPlayRotation)
                }
                oppoHasNotchInScreen(activity) -> {
                    oppoNotchSize(activity, disPlayRotation)
                }
                else -> null
            }
        } else {
            val decorView = activity.window.decorView
            val rootWindowInsets = decorView.rootWindowInsets
            val displayCutout = rootWindowInsets?.displayCutout
            // Only the first bounding rect is returned. Insets are null before the decor view is
            // attached, and that case falls through to null.
            if (displayCutout != null && displayCutout.boundingRects.size > 0) {
                return displayCutout.boundingRects[0]
            }
        }
        return null
    }


    /**
     * 判断华为是否有刘海
     */
    fun huaweiHasNotchInScreen(context: Context?): Boolean {
        if (context == null) return false
        var ret = false
        try {
            val cl = context.classLoader
            // Loaded by reflection because the class exists only on some builds; a missing class
            // or method leaves ret false.
            val HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = HwNotchSizeUtil.getMethod("hasNotchInScreen")
            ret = get.invoke(HwNotchSizeUtil) as Boolean
            Log.i("HoYoLink", "huawei hasNotchInScreen:$ret")
        } catch (e: ClassNotFoundException) {
            Log.e("HoYoLink", "huawei hasNotchInScreen ClassNotFoundException")
        } catch (e: NoSuchMethodException) {
            Log.e("HoYoLink", "huawei hasNotchInScreen NoSuchMethodException")
        } catch (e: Exception) {
            Log.e("HoYoLink", "huawei hasNotchInScreen Exception")
        }
        Log.i("HoYoLink", "is huawei ret:$ret")
        return ret
    }

    /**
     * Oppo是否有刘海
     */
    fun oppoHasNotchInScreen(context: Context?): Boolean {
        if (context == null) return false
        var ret = false
        try {
            // A plain feature lookup; a device without the feature returns false.
            ret = context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
            Log.i("HoYoLink", "oppo hasNotchInScreen:$ret")
        } catch (e: Exception) {
            Log.e("HoYoLink", "oppo hasNotchInScreen Exception")
        }
        Log.e("HoYoLink", "is oppo ret:$ret")
        return ret
    }

    /**
     * Vivo是否有刘海
     */
    fun vivoHasNotchInScreen(context: Context?): Boolean {
        if (context == null) return false
        // Vivo
        var ret = false
        try {
            val cl = context.classLoader
            val aClass = cl.loadClass("android.util.FtFeature")
            val parameters = arrayOfNulls<Class<*>>(1)
            parameters[0] = Int::class.javaPrimitiveType
            val get = aClass.getMethod("isFeatureSupport", *parameters)
            // The argument is passed through unchanged; a non-Boolean result throws
            // ClassCastException, which the generic catch turns into false.
            ret = get.invoke(aClass, 0x00000020) as Boolean
            Log.i("HoYoLink", "vivo hasNotchInScreen:$ret")
        } catch (e: ClassNotFoundException) {
            Log.e("HoYoLink", "vivo hasNotchInScreen ClassNotFoundException")
        } catch (e: NoSuchMethodException) {
            Log.e("HoYoLink", "vivo hasNotchInScreen NoSuchMethodException")
        } catch (e: Exception) {
            Log.e("HoYoLink", "vivo hasNotchInScreen Exception")
        }
        Log.i("HoYoLink", "is vivo ret:$ret")
        return ret
    }

    /**
     * 小米是否有刘海
     */
    fun xiaomiHasNotchInScreen(activity: Activity?): Boolean {
        if (activity == null) return false
        // 小米
        var ret = 0
        try {
            val cl = activity.classLoader
            val testClass = cl.loadClass("android.os.SystemProperties")
            val getInt = testClass.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            // The read defaults to 0, so only a property value of exactly 1 counts as a notch; any
            // reflection failure also leaves 0.
            ret = getInt.invoke(testClass, "ro.miui.notch", 0) as Int
            Log.i("HoYoLink", "xiaomi hasNotchInScreen:$ret")
        } catch (e: Exception) {
            Log.e("HoYoLink", "xiaomi hasNotchInScreen Exception：$e")
        }
        Log.i("HoYoLink", "is xiaomi ret:$ret")
        return ret == 1
    }

    /**
     * 获取小米的刘海尺寸：宽度取系统的 notch_width，高度同statusBar一致
     */
    fun xiaomiNotchSize(activity: Activity, displayOritation: DisplayOrientation): Rect {


        val resources = activity.resources

        // 0. 拿 status bar  height
        var statusBarHeight = 0
        // Each missing resource id falls back to 0, and a width of 0 produces a zero-width rect
        // centred on the top edge in portrait.
        var stringId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (stringId > 0) {
            statusBarHeight = activity.resources.getDimensionPixelSize(stringId)
        }
        // 1. 拿刘海的width
        var notchWidthPx: Int

        stringId = activity.resources.getIdentifier("notch_width", "dimen", "android")
        if (stringId > 0) {
            notchWidthPx = resources.getDimensionPixelSize(stringId)
        } else {
            notchWidthPx = 0
        }

        // 2. 转成rect
        return width2Rect(activity, notchWidthPx, statusBarHeight, displayOritation)
    }

    /**
     * 获取VIVO的刘海尺寸：width = 100dp, height = 27dp
     */
    fun vivoNotchSize(activity: Activity, displayOritation: DisplayOrientation): Rect {
        // Fixed sizes rather than values read from the device.
        return width2Rect(activity, ScreenTools.getDp2px(100), ScreenTools.getDp2px(27), displayOritation)
    }

    /**
     * 获取OPPO的刘海尺寸：width = 324px, height = 80px
     */
    fun oppoNotchSize(activity: Activity, displayOritation: DisplayOrientation): Rect {
        // Raw pixel values, passed without any density conversion.
        return width2Rect(activity, 324, 80, displayOritation)
    }

    /**
     * 获取华为刘海尺寸：通过 HwNotchSizeUtil.getNotchSize 读取 [width, height]，失败时为 [0, 0]
     */
    fun getHuaweiNotchSize(activity: Activity, displayOritation: DisplayOrientation): Rect {
        // A failed read keeps [0, 0], so the caller still gets a zero-sized rect rather than null.
        var ret = intArrayOf(0, 0)
        try {
            val cl = activity.classLoader
            val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = hwNotchSizeUtil.getMethod("getNotchSize")
            ret = get.invoke(hwNotchSizeUtil) as IntArray
        } catch (e: ClassNotFoundException) {
            Log.e("HoYoLink", "getNotchSize ClassNotFoundException")
        } catch (e: NoSuchMethodException) {
            Log.e("HoYoLink", "getNotchSize NoSuchMethodException")
        } catch (e: Exception) {
            Log.e("HoYoLink", "getNotchSize Exception")
        }
        return width2Rect(activity, ret[0], ret[1], displayOritation)
    }

    /**
     * Centres the notch along its edge using integer halves. Example: PORTRAIT_0 with screen width
     * 1080, notchWidth 324 and height 80 gives left 540 - 162 = 378, right 702, top 0, bottom 80.
     * An odd width such as 101 loses a pixel, because each half rounds down to 50. A null
     * orientation falls back to the current rotation.
     */
    private fun width2Rect(activity: Activity, notchWidth: Int, height: Int, displayOritation: DisplayOrientation?): Rect {
        val rect = Rect()

        val orientation = displayOritation ?: getDisplayRotation(activity)
        when (orientation) {
            DisplayOrientation.LANDSCAPE_90 -> {
                rect.left = 0
                rect.right = height
                // Example: with screen height 1080 and notchWidth 324 in LANDSCAPE_90, the rect
                // spans top 378 to bottom 702, and its width along the left edge equals height.
                rect.top = ScreenTools.getScreenHeight(activity) / 2 - notchWidth / 2
                rect.bottom = ScreenTools.getScreenHeight(activity) / 2 + notchWidth / 2
            }
            DisplayOrientation.PORTRAIT_0 -> {
                rect.left = ScreenTools.getScreenWidth(activity) / 2 - notchWidth / 2
                rect.right = ScreenTools.getScreenWidth(activity) / 2 + notchWidth / 2
                rect.top = 0
                rect.bottom = height
            }
            DisplayOrientation.PORTRAIT_180 -> {
                rect.left = ScreenTools.getScreenWidth(activity) / 2 - notchWidth / 2
                rect.right = ScreenTools.getScreenWidth(activity) / 2 + notchWidth / 2
                rect.top = ScreenTools.getScreenHeight(activity) - height
                rect.bottom = ScreenTools.getScreenHeight(activity)
            }
            DisplayOrientation.LANDSCAPE_270 -> {
                // The notch sits on the right edge, so the rect covers the last height pixels of
                // the screen width.
                rect.left = ScreenTools.getScreenWidth(activity) - height
                rect.right = ScreenTools.getScreenWidth(activity)
                rect.top = ScreenTools.getScreenHeight(activity) / 2 - notchWidth / 2
                rect.bottom = ScreenTools.getScreenHeight(activity) / 2 + notchWidth / 2
            }
        }

        return rect
    }

    /**
     * 获取Activity的旋转角度
     * 0/1/2/3 分别对应 Surface.ROTATION_0/Surface.ROTATION_90/Surface.ROTATION_180/Surface.ROTATION_270
     * activity 为空时返回 PORTRAIT_0
     */
    fun getDisplayRotation(activity: Activity?): DisplayOrientation {
        if (activity == null) return DisplayOrientation.PORTRAIT_0
        // Read on every call, so the result follows the current rotation rather than the rotation
        // at startup.
        val rotation = activity.windowManager.defaultDisplay.rotation
        return when (rotation) {
            0 -> DisplayOrientation.PORTRAIT_0
            1 -> DisplayOrientation.LANDSCAPE_90
            2 -> DisplayOrientation.PORTRAIT_180
            3 -> DisplayOrientation.LANDSCAPE_270
            else -> DisplayOrientation.PORTRAIT_0
        }
    }

}
