/*
 * Relaunches the app's own launch activity in one of two ways: by starting its launch intent at
 * once with clear-top, or by scheduling that intent on an alarm 200 ms ahead, then finishing the
 * activity and killing the current process.
 */
package com.example.mahu.restart;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Restart {
    public static void ActivityRestart(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // Assumes the package declares a launch activity, since getLaunchIntentForPackage returns
        // null when it has none.
        Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
        // With clear-top, an existing instance of the launch activity in the task has the
        // activities above it finished instead of being stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        System.out.println("onclickhandle !!!!!");
    }
    public static void ActivityPendingRestart(Activity activity) {
        Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        int mPendingIntentId = 0;
        // FLAG_IMMUTABLE keeps the intent from being altered by the alarm sender.
        PendingIntent mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // 200ms 后重新启动应用，然后结束当前进程
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
        // The activity finishes before the process is killed, so the relaunch is left to the
        // alarm.
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.out.println("Restart !!!!!");
    }
}
