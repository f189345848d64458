/*
 * Answers questions about this app's processes and tasks for the push module by querying
 * ActivityManager. It reports whether the launcher activity heads or roots a running task and
 * whether the app process is in the foreground, and it can bring the app's task to the front.
 * setTopApp relies on isRunningForeground to skip the move when the app is already foregrounded.
 * Each public method first checks the shared static m__m director and, when that method's index is
 * redirected, returns whatever invocationDispatch yields instead of running the body.
 */
package com.torvinor.module.push;

import android.app.ActivityManager;
import android.content.Context;

import com.torvinor.support.base.utils.ActivityUtils;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.List;

public class PushUtils {

    /**
     * When non-null, it is consulted at the start of every method, with indices 0 to 5 matching
     * the methods in declaration order.
     */
    public static RuntimeDirector m__m;

    public static boolean isMainActivityAlive(Context context) {
        if (m__m != null && m__m.isRedirect(0)) {
            return (boolean) m__m.invocationDispatch(0, null, context);
        }
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 running tasks; a task matches if its top or its base activity has the
        // launcher activity's class name, so the launcher still counts when other activities are
        // stacked above it. The result is false for an empty list, and also when no launcher class
        // is found, because every iteration then continues.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = myManager.getRunningTasks(100);

        for (int i = 0; i < runningTaskInfo.size(); i++) {
            Class<?> clz = ActivityUtils.INSTANCE.getLauncherActivity(context);
            if (clz == null) {
                continue;
            }
            if (runningTaskInfo.get(i).topActivity.getClassName().equals(clz.getName()) || runningTaskInfo.get(i).baseActivity.getClassName().equals(clz.getName())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isAppForeground(Context context) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (boolean) m__m.invocationDispatch(1, null, context);
        }
        // Unlike isRunningForeground, this variant tolerates a null context, a null
        // ActivityManager and a null process list, returning false in each case.
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches on the package name, so only a process named exactly as the package
            // qualifies, and importance must equal IMPORTANCE_FOREGROUND rather than merely
            // visible.
            if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunningForeground(Context context) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (boolean) m__m.invocationDispatch(2, null, context);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // Compares against the application's declared process name instead of the package name,
        // with the same strict IMPORTANCE_FOREGROUND check.
        final String processName = context.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }


    public static void setTopApp(Context context) {
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, null, context);
            return;
        }
        // When already foreground there is nothing to move; otherwise the first of up to 100 tasks
        // whose top activity belongs to this package is moved to front with no flags, and nothing
        // happens if none matches.
        if (isRunningForeground(context)) {
            return;
        }
        String packageName = context.getPackageName();
        //获取ActivityManager
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得当前运行的task
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : taskList) {
            //找到当前应用的task，并启动task的栈顶activity，达到程序切换到前台
            if (task.topActivity.getPackageName().equals(packageName)) {
                activityManager.moveTaskToFront(task.id, 0);
                return;
            }
        }
    }


    public static String getRoleId() {
        if (m__m != null && m__m.isRedirect(4)) {
            return (String) m__m.invocationDispatch(4, null, ArrayHelper.EMPTY);
        }
        // Role id comes from the account channel; getRegion below returns that channel's server
        // id, so region here means server id.
        return ComboInternal.INSTANCE.accountChannelInternal().getRoleId();
    }

    public static String getRegion() {
        if (m__m != null && m__m.isRedirect(5)) {
            return (String) m__m.invocationDispatch(5, null, ArrayHelper.EMPTY);
        }
        return ComboInternal.INSTANCE.accountChannelInternal().getServerId();
    }
}
