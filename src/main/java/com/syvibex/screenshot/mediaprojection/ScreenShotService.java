/*
 * Foreground service that turns the consent result Intent into a MediaProjection.
 * ScreenShotTool.onPermissionGrantedFromFragment starts it with the result under the extra "data".
 * The service posts a notification, goes foreground, obtains the projection and passes it back to
 * the tool. ScreenShotTool.stop stops it.
 */
package com.syvibex.screenshot.mediaprojection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class ScreenShotService extends Service {
    private final String tag = ScreenShotFragment.tag;

    public ScreenShotService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotService onStartCommand");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Service.START_NOT_STICKY;
        }

        if (intent.hasExtra("data")) {
            Notification.Builder builder;
            // From API 26 a notification must belong to a channel, so the low-importance channel
            // is created before the builder.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("uwa", "UWA_SCREENSHOT", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(this, "uwa");
            } else {
                builder = new Notification.Builder(this);
            }

            builder.setSmallIcon(R.drawable.screenshot_icon);
            // Going foreground happens before getMediaProjection, which the tool's own comment
            // says is required from API Q.
            startForeground(1, builder.build());

            Intent permissionIntent = intent.getParcelableExtra("data");
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
            // -1 is Activity.RESULT_OK, the only result code the fragment forwards.
            MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(-1, permissionIntent);

            ScreenShotTool.getInstance().onMediaProjectionCreatedFromService(mediaProjection);
        }
        // Not sticky: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.doLog(tag, Log.DEBUG, "ScreenShotService onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started and stopped.
        return null;
    }
}
