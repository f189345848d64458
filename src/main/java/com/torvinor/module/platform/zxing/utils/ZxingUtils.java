/*
 * Decides whether the screen is in portrait by comparing its width and height through ScreenUtils,
 * unless m__m redirects index 0.
 */
package com.torvinor.module.platform.zxing.utils;

import android.content.Context;

import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ZxingUtils {

    public static RuntimeDirector m__m;

    public static boolean isPortrait(Context context) {
        if (m__m != null && m__m.isRedirect(0)) {
            return (boolean) m__m.invocationDispatch(0, null, context);
        }
        // Equal width and height count as portrait.
        return ScreenUtils.getScreenWidth(context) <= ScreenUtils.getScreenHeight(context);

    }


}
