/*
 * Converts the activity's display rotation into a degree value, requests a screen orientation from
 * such a degree value, tests that value, and reads the default display size. Each static method
 * first checks the shared static m__m: when it is set and isRedirect returns true for the method's
 * index (0 to 3), the arguments go to invocationDispatch and its result replaces the method's own
 * body. isOrtation calls getDisplayRotation, so it follows the same mapping.
 */
package com.torvinor.module.platform.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class DeviceUtils {

    public static RuntimeDirector m__m;

    /**
     * Maps each surface rotation to a value 90 degrees off: ROTATION_0 gives 90, ROTATION_90 gives
     * 0, ROTATION_180 gives 270, ROTATION_270 gives 180. A null activity or any other value gives
     * 0.
     */
    public static int getDisplayRotation(Activity activity) {
        if (m__m != null && m__m.isRedirect(0)) {
            return (int) m__m.invocationDispatch(0, null, activity);
        }
        if (activity == null) {
            return 0;

        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                return 90;
            case Surface.ROTATION_90:
                return 0;
            case Surface.ROTATION_180:
                return 270;
            case Surface.ROTATION_270:
                return 180;
        }

        return 0;
    }


    /**
     * Both 90 and 270 request plain portrait, 0 requests landscape and 180 requests reverse
     * landscape. Any other value leaves the orientation unchanged, and activity must not be null
     * unless the call is redirected.
     */
    public static void setActivityOri(Activity activity, int orientation) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, null, activity, orientation);
            return;
        }

        switch (orientation) {
            case 90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 180:

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    public static boolean isOrtation(Activity activity) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (boolean) m__m.invocationDispatch(2, null, activity);
        }
        // Returns true only for 90 or 270, so a device at ROTATION_0 (mapped to 90) counts as true
        // and one at ROTATION_90 (mapped to 0) as false.
        int rota = getDisplayRotation(activity);
        return rota != 0 && rota != 180;


    }


    public static Point getScreenSize(Context context) {
        if (m__m != null && m__m.isRedirect(3)) {
            return (Point) m__m.invocationDispatch(3, null, context);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // The width and height follow the current rotation, so the two values swap when the screen
        // turns.
        return new Point(display.getWidth(), display.getHeight());
    }

}
