/*
 * Resolves resource ids at run time from a type and a name through Resources.getIdentifier, looked
 * up in the application's own package. The five public getters only fix the type string and
 * delegate to getRource. Each method, getRource included, first offers the call to the static
 * RuntimeDirector m__m by its own index (0 to 5).
 */
package com.landaRen.support.utils;

import android.content.Context;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ResourceUtils {
    public static RuntimeDirector m__m;

    public static int getLayoutId(Context context, String name){

        RuntimeDirector m__m = ResourceUtils.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (Integer) m__m.invocationDispatch(0, null, context, name);
        }

        // For example, getLayoutId(context, "main") asks getRource for type "layout" and name
        // "main".
        return getRource(context, "layout", name);
    }

    public static int getDrawbleId(Context context, String name){

        RuntimeDirector m__m = ResourceUtils.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (Integer) m__m.invocationDispatch(1, null, context, name);
        }

        return getRource(context, "drawable", name);
    }

    public static int getColorId(Context context, String name){

        RuntimeDirector m__m = ResourceUtils.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (Integer) m__m.invocationDispatch(2, null, context, name);
        }

        return getRource(context, "color", name);
    }

    public static int getStyleId(Context context, String name){

        RuntimeDirector m__m = ResourceUtils.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (Integer) m__m.invocationDispatch(3, null, context, name);
        }

        return getRource(context, "style", name);
    }

    public static int getRawId(Context context, String name){
        RuntimeDirector m__m = ResourceUtils.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            return (Integer) m__m.invocationDispatch(4, null, context, name);
        }

        return getRource(context, "raw", name);
    }

    /**
     * Private, yet still hooked with index 5, so a redirect here affects all five getters that are
     * not redirected themselves.
     */
    private static int getRource(Context context, String type, String name){

        RuntimeDirector m__m = ResourceUtils.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            return (Integer) m__m.invocationDispatch(5, null, context, type, name);
        }

        // getIdentifier returns 0 when no resource matches, so callers must check for 0 before
        // using the id; the package searched is the application's, taken from its ApplicationInfo.
        return context.getResources().getIdentifier(name, type, context.getApplicationInfo().packageName);
    }
}
