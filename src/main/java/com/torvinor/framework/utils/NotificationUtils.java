/*
 * Posts, cancels and clears this app's system notifications. show picks one of two builders. When
 * both the app's target SDK and the device are at API 26 or higher, showNotificationV26 creates a
 * channel named after the app label and puts the sound on that channel. Otherwise showNotification
 * sets the sound on the builder itself. Both paths look up a small icon among drawable resources,
 * a large icon among assets and a sound among raw resources, falling back to the app icon, no
 * large icon or the default notification ringtone. Every method first checks the static m__m; when
 * it reports a redirect for that method's index, the arguments go to invocationDispatch and the
 * method's own body is skipped.
 */
package com.torvinor.framework.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.IOException;
import java.io.InputStream;

public class NotificationUtils {
    /**
     * Static hook read by every method of this class, each with its own index from 0 to 11; while
     * it is null, each method runs its own body.
     */
    public static RuntimeDirector m__m;
    /**
     * id is passed to NotificationManager.notify, so a later call with the same id replaces the
     * shown notification, and delNotification(context, id) removes it. sound and icon are resource
     * entry names, while largeIcon is a path inside the assets folder.
     */
    public static void show(Context context, int id, String title, String text, boolean hasSound, String sound, String icon, String largeIcon, PendingIntent pendingIntent) throws Exception {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, null, context, id, title, text, hasSound, sound, icon, largeIcon, pendingIntent);
            return;
        }
        // A channel is used only when both checks pass. For example, an app targeting API 25 on an
        // API 30 device takes the legacy builder path.
        boolean notificationChannelRequired = isNotificationChannelRequired(context);
        if (notificationChannelRequired) {
            showNotificationV26(context, title, text, hasSound, sound, icon, largeIcon, pendingIntent, id);
        } else {
            showNotification(context, title, text, hasSound, sound, icon, largeIcon, pendingIntent, id);
        }
    }

    private static void showNotificationV26(Context context, String title, String text, boolean hasSound, String sound, String icon, String largeIcon, PendingIntent pendingIntent, int notificationId) throws Exception {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, null, context, title, text, hasSound, sound, icon, largeIcon, pendingIntent, notificationId);
            return;
        }
        // The builder's channel id must match the channel created further down; both come from
        // getChannelId, which is the app label.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context))
                .setSmallIcon(getSmallIconId(icon,context))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        Bitmap largeIconBitmap = getLargeIcon(context, largeIcon);
        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap);
        }

        // Private visibility hides the content on a secure lock screen; priority and category are
        // set here as well as on the channel path's importance.
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setFullScreenIntent(null, true);

        ComboLog.d("send Notification and id is" + notificationId);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager, nothing is posted and the method returns after logging,
        // without throwing.
        if (notificationManager == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }
        // The channel is rebuilt with IMPORTANCE_HIGH on every call. Android applies a channel's
        // sound and importance only when the id is first created, so after the first show, later
        // calls with a different hasSound or sound keep the settings the channel already has.
        NotificationChannel notificationChannel = new NotificationChannel(getChannelId(context), getChannelName(context), NotificationManager.IMPORTANCE_HIGH);
        // A named raw sound is used when it resolves; otherwise the default notification ringtone
        // is used. Both are tagged as notification audio.
        if (hasSound) {
            Uri soundUri = getSound(context, sound);
            if (soundUri != null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();
                notificationChannel.setSound(soundUri, audioAttributes);
            } else {
                Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();
                notificationChannel.setSound(defaultUri, audioAttributes);
            }
        } else {
            // Without sound, the channel is made silent rather than left on the system default.
            notificationChannel.setSound(null, null);
        }
        // Vibration is turned on for the channel whatever hasSound is, matching DEFAULT_VIBRATE on
        // the builder.
        notificationChannel.enableVibration(true);
        notificationManager.createNotificationChannel(notificationChannel);
        // Sets the same id the builder was given, after the channel now exists.
        builder.setChannelId(getChannelId(context));
        // Failures from build or notify are caught and only logged, so show does not throw from
        // this step.
        try {
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            ComboLog.w("show notification error!!,maybe icon is large", e);
        }
    }

    private static void showNotification(Context context, String title, String text, boolean hasSound, String sound, String icon, String largeIcon, PendingIntent pendingIntent, int notificationId) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, null, context, title, text, hasSound, sound, icon, largeIcon, pendingIntent, notificationId);
            return;
        }
        // This builder has no channel id; it is only reached when the app target or the device is
        // below API 26, where channels are not used. A null pendingIntent is passed through
        // unchanged.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconId(icon,context))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(pendingIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        Bitmap largeIconBitmap = getLargeIcon(context, largeIcon);
        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap);
        }
        // Visibility, priority, category and full-screen intent are applied only on API 21 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setFullScreenIntent(null, true);
        }
        // When hasSound is false, no sound is set on the builder and only the default vibration
        // remains.
        if (hasSound) {
            Uri soundUri = getSound(context, sound);
            if (soundUri != null) {
                ComboLog.i("There is a sound named " + sound);
                builder.setSound(soundUri);
            } else {
                ComboLog.i("There is not sound");
                Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(defaultUri);
            }
        }
        ComboLog.d("send Notification and id is" + notificationId);
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }
        try {
            notificationManager.notify(notificationId, builder.build());
        }catch (Exception e){
            ComboLog.w("show notification error!!,maybe icon is large",e);
        }
    }

    /**
     * Returns a drawable resource id for the status bar icon. On API 20 or lower it always returns
     * the application icon. Otherwise it looks up the name among this package's drawables. For
     * example, "ic_push" with no matching drawable gives 0 from getIdentifier, and the application
     * icon is returned instead. A lookup exception also leaves 0 and takes the same fallback.
     */
    private static int getSmallIconId(String smallIcon,Context context) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (Integer) m__m.invocationDispatch(3, null, smallIcon, context);
        }
        if (Build.VERSION.SDK_INT <= 20) {
            return context.getApplicationInfo().icon;
        }
        int smallIconId = 0;
        try {
            smallIconId = context.getResources().getIdentifier(smallIcon, "drawable", context.getApplicationInfo().packageName);
        }catch (Exception e){
            ComboLog.w("getSmallIconId error",e);
        }
        if (smallIconId == 0) {
            smallIconId = context.getApplicationInfo().icon;
        }
        return smallIconId;
    }

    private static Bitmap getLargeIcon(Context context, String largeIcon) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            return (Bitmap) m__m.invocationDispatch(4, null, context, largeIcon);
        }
        // try-with-resources closes the asset stream after decoding. A missing asset raises
        // IOException and returns null, so the caller skips setLargeIcon. decodeStream can also
        // return null for bytes it cannot decode.
        try (InputStream in = context.getAssets().open(largeIcon)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a URI to a raw resource, or null when there is none, which the callers treat as "use
     * the default ringtone". It is always null on API 20 or lower.
     */
    private static Uri getSound(Context context, String sound) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            return (Uri) m__m.invocationDispatch(5, null, context, sound);
        }
        if (Build.VERSION.SDK_INT <= 20) {
            return null;
        }
        int resourceId = 0;
        try {
            resourceId = context.getResources().getIdentifier(sound, "raw", context.getApplicationInfo().packageName);
        }catch (Exception e){
            ComboLog.w("getSound error",e);
        }
        ComboLog.i("soundName " + sound + " id " + resourceId);
        // A resource id of 0 means no raw resource has that name, or the lookup threw.
        if (resourceId == 0) {
            return null;
        }
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
    }

    /**
     * Channel id and channel name are both the application label, so the two strings are always
     * equal. A changed label gives a new channel id, and with it a new channel.
     */
    public static String getChannelId(Context context) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            return (String) m__m.invocationDispatch(6, null, context);
        }
        return getApplicationName(context);
    }

    public static String getChannelName(Context context) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            return (String) m__m.invocationDispatch(7, null, context);
        }
        return getApplicationName(context);
    }

    /**
     * Reads the label for this app's own package through PackageManager and casts the CharSequence
     * to String.
     */
    public static String getApplicationName(Context context) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            return (String) m__m.invocationDispatch(8, null, context);
        }
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Cancels only the notification posted under this id; it does nothing if no
     * NotificationManager is returned.
     */
    public static void delNotification(Context context, int id) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, null, context, id);
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * Cancels every notification this app has posted, whatever its id.
     */
    public static void clearNotification(Context context) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, null, context);
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Both checks must hold: the app's targetSdkVersion is at least 26, and the device runs API 26
     * or later.
     */
    private static boolean isNotificationChannelRequired(Context context) {
        RuntimeDirector m__m = NotificationUtils.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            return (Boolean) m__m.invocationDispatch(11, null, context);
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        boolean isTargetVersionAdaption = applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O;

        if (!isTargetVersionAdaption) {
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
