/*
 * Static helpers that read the app's own package info and relaunch it. getApplicationName and
 * isDebug only read package data, while restartApp starts the package's launch activity in a fresh
 * task and finishes the calling activity. Each helper first offers its call to the static director
 * when that director reports its index as redirected.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ApplicationUtils {

    public static RuntimeDirector m__m;

    public static String getApplicationName(Context context) {
        RuntimeDirector runtimeDirector = ApplicationUtils.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (String) runtimeDirector.invocationDispatch(0, null, context);
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields null rather than an exception.
            return null;
        }
    }

    public static boolean isDebug(Context context) {
        RuntimeDirector runtimeDirector = ApplicationUtils.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (boolean) runtimeDirector.invocationDispatch(1, null, context);
        }
        // FLAG_DEBUGGABLE is set in the application flags when the manifest marks the app
        // debuggable, so the bit test answers true only for such builds.
        return (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static void restartApp(Activity context) {
        RuntimeDirector runtimeDirector = ApplicationUtils.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, null, new Object[]{context});
            return;
        }
        // A null activity makes the call do nothing.
        if (context != null) {
            PackageManager pm = context.getPackageManager();

            // Asks the package manager for the intent that starts this package's launcher
            // activity.
            Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());

            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // CLEAR_TASK, which must be paired with NEW_TASK, empties the existing task so the
            // launch activity becomes its root instead of stacking on old screens.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(mStartActivity);
            // Finishing the caller after starting the new task keeps it from lingering once the
            // app restarts.
            context.finish();

        }
    }
}
