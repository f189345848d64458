/*
 * Posts and clears app notifications. Each one is built from a title, a body, an optional sound
 * resource name, a small-icon drawable name and a large-icon asset path. The public show entry
 * checks the app's target SDK and the device SDK, then takes either a channel-based path or a
 * legacy builder path. Both paths resolve icons and sound through the same private lookup helpers,
 * and fall back to the app icon or the default notification tone when a lookup finds nothing.
 * Channel id and channel name both come from the application label. Each method first checks the
 * static m__m field: when it is set and isRedirect reports true for that method's index, the
 * method hands its arguments to invocationDispatch instead of running its own body.
 */
package com.torvinor.module.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.torvinor.framework.utils.ComboLog;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.IOException;
import java.io.InputStream;

public class NotifyUtils {
    /**
     * Checked at the top of every method, and each method passes its own index from 0 to 10; while
     * this is null, every method runs its own body.
     */
    public static RuntimeDirector m__m;

    /**
     * The id goes straight to NotificationManager.notify, so posting again with an id that is
     * already showing replaces that notification rather than adding another.
     */
    public static void show(Context context, int id, String title, String body, boolean hasSound, String soundName,
                     String smallIcon, String bigIcon, PendingIntent pIntent) throws Exception {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, null, context, id, title, body, hasSound,soundName, smallIcon, bigIcon, pIntent);
            return;
        }


        // Both branches take the same inputs; only the channel branch builds and registers a
        // NotificationChannel before posting.
        if (shouldUseNotificationChannel(context)) {
            showNotificationV26(context, title, body, hasSound, soundName, smallIcon, bigIcon, pIntent, id);
        } else {
            showNotification(context, title, body, hasSound, soundName, smallIcon, bigIcon, pIntent, id);
        }

    }

    private static void showNotificationV26(Context context, String title, String body, boolean hasSound, String soundName,
                                            String smallIcon, String bigIcon, PendingIntent pIntent, int id) throws Exception {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, null, context, title, body, hasSound, soundName, smallIcon, bigIcon, pIntent, id);
            return;
        }

        // The channel id is the application label, read again for the channel and at setChannelId
        // below, so all three agree as long as the label stays the same.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, getChannelId(context))
                .setSmallIcon(getSmallIconId(smallIcon, context))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        Bitmap bmIcon = getLargeIcon(context, bigIcon);
        if (bmIcon != null) {
            notification.setLargeIcon(bmIcon);
        }

        notification.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setFullScreenIntent(null, true);
        ComboLog.d("send Notification and id is" + id);
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }

        // Rebuilt and registered on every call; the platform keeps the importance and sound of a
        // channel that already exists under this id, so these settings take effect when the
        // channel is first created.
        NotificationChannel mChannel = new NotificationChannel(getChannelId(context),
                getChannelName(context),
                NotificationManager.IMPORTANCE_HIGH);

        // With hasSound set, a missing raw resource falls back to the system default notification
        // tone; with it cleared the channel is made silent, while vibration stays enabled either
        // way.
        if (hasSound) {
            Uri sound = getSound(context, soundName);
            if (sound != null) {
                mChannel.setSound(sound, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build());
            } else {
                mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                .build());
            }
        } else {
            mChannel.setSound(null, null);
        }
        mChannel.enableVibration(true);
        mNM.createNotificationChannel(mChannel);
        notification.setChannelId(getChannelId(context));

        // Build or post failures are logged and swallowed, so show does not throw for them; the
        // log text names an oversized icon as one possible cause.
        try {
            mNM.notify(id, notification.build());
        } catch (Exception e) {
            ComboLog.e("show notification error!!,maybe icon is large", e);
        }
    }

    private static void showNotification(Context context, String title, String body, boolean hasSound, String soundName,
                                         String smallIcon, String bigIcon, PendingIntent pIntent, int id) {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, null, context, title, body, hasSound, soundName, smallIcon, bigIcon, pIntent, id);
            return;
        }
        // On the legacy path there is no channel, so any sound is set on the notification itself;
        // when hasSound is false no sound is set and only the vibrate default remains.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconId(smallIcon, context))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(pIntent);
        notification.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        Bitmap bmIcon = getLargeIcon(context, bigIcon);

        if (bmIcon != null) {
            notification.setLargeIcon(bmIcon);
        }

        // Visibility, priority and category are applied only from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            notification.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE).setFullScreenIntent(null, true);
        }

        if (hasSound) {
            Uri sound = getSound(context, soundName);
            if (sound != null) {
                ComboLog.i("There is a sound named " + soundName);
                notification.setSound(sound);
            } else {
                ComboLog.i("There is not sound");
                notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
        ComboLog.d("send Notification and id is" + id);
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }
        try {
            mNM.notify(id, notification.build());
        } catch (Exception e) {
            ComboLog.w("show notification error!!,maybe icon is large", e);
        }
    }

    private static int getSmallIconId(String smallIcon, Context context) {
        if (m__m != null && m__m.isRedirect(3)) {
            return (int) m__m.invocationDispatch(3, null, smallIcon, context);
        }

        // Zero is both the start value and the value getIdentifier returns when nothing matches,
        // so any failed lookup ends in the app-icon fallback below.
        int smallIconId = 0;
        // Up to API 20 the application icon is always used
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            smallIconId = context.getApplicationInfo().icon;
        } else {
            try {
                // Resolves smallIcon as a drawable resource name in this package, e.g. "ic_push"
                // for res/drawable/ic_push.
                smallIconId = context.getResources().getIdentifier(smallIcon, "drawable",
                        context.getApplicationInfo().packageName);
            } catch (Exception e) {
                ComboLog.w("getSmallIconId error", e);
            }

            if (smallIconId == 0) {
                smallIconId = context.getApplicationInfo().icon;
            }
        }
        return smallIconId;
    }

    private static Bitmap getLargeIcon(Context context, String bigIcon) {
        if (m__m != null && m__m.isRedirect(4)) {
            return (Bitmap) m__m.invocationDispatch(4, null, context, bigIcon);
        }

        Bitmap nBigIcon = null;
        // bigIcon is a path inside the app's assets, not a resource name; the stream is closed by
        // try-with-resources.
        try (InputStream in = context.getAssets().open(bigIcon)) {
            nBigIcon = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing asset or a read error leaves the result null, and callers then skip
            // setLargeIcon; decodeStream also yields null for data it cannot decode.
            e.printStackTrace();
        }

        return nBigIcon;
    }

    private static Uri getSound(Context context, String soundName) {
        if (m__m != null && m__m.isRedirect(5)) {
            return (Uri) m__m.invocationDispatch(5, null, context, soundName);
        }
        Uri sound = null;
        // No custom sound up to API 20
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            int soundId = 0;
            try {
                soundId = context.getResources().getIdentifier(soundName, "raw",
                        context.getApplicationInfo().packageName);
            } catch (Exception e) {
                ComboLog.w("getSound error", e);
            }

            ComboLog.i("soundName " + soundName + " id " + soundId);
            if (soundId != 0) {
                sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        context.getPackageName() + "/raw/" + soundName);
            }
        }

        return sound;
    }

    public static String getChannelId(Context context) {
        if (m__m != null && m__m.isRedirect(6)) {
            return (String) m__m.invocationDispatch(6, null, context);
        }
        // The same value as the channel name, so the channel is keyed and shown by the app's
        // label.
        return NotifyUtils.getApplicationName(context);
    }

    public static String getChannelName(Context context) {
        if (m__m != null && m__m.isRedirect(7)) {
            return (String) m__m.invocationDispatch(7, null, context);
        }
        return NotifyUtils.getApplicationName(context);
    }

    public static String getApplicationName(Context context) {
        if (m__m != null && m__m.isRedirect(8)) {
            return (String) m__m.invocationDispatch(8, null, context);
        }

        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        // Returns an empty string when the package lookup fails, and that empty string then serves
        // as both channel id and channel name.
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 清除通知栏
     */
    public static void clearNotification(Context context) {
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, null, context);
            return;
        }


        // cancelAll removes every notification this app has posted, including ones not created
        // through show.
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancelAll();
    }

    /**
     * 判断是否需要使用通知渠道
     */
    private static boolean shouldUseNotificationChannel(Context context) {
        if (m__m != null && m__m.isRedirect(10)) {
            return (boolean) m__m.invocationDispatch(10, null, context);
        }
        // Yields true only when the target SDK and the running platform are both O (API 26) or
        // later; e.g. target 25 on an API 28 device gives false and takes the legacy path.
        return (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O) ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? false : true;
    }
}
