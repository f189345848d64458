// Stand-in for the push SDK's JPushInterface. No push server is reached: tags, alias and the
// registration id are kept on this device (SharedPreferences), local notifications are posted
// through NotificationManager when their time comes, and every result is answered as the SDK
// does, through the host's JPushMessageReceiver (a broadcast with action ACTION_RECEIVE_MESSAGE).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import cn.jpush.android.data.JPushLocalNotification;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OP = "op";
    public static final String OP_REGISTER = "register";
    public static final String OP_TAGS = "tags";
    public static final String OP_CHECK_TAG = "check_tag";
    public static final String OP_ALIAS = "alias";
    public static final String OP_ARRIVED = "arrived";
    public static final String OP_OPENED = "opened";
    public static final String OP_DISMISSED = "dismissed";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_CHECK_TAG = "check_tag";
    public static final String EXTRA_CHECK_RESULT = "check_result";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";

    private static final String PREFS = "jpush_stand_in";
    private static final String CHANNEL_ID = "jpush_local";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Long, Runnable> scheduled = new HashMap<>();
    /**
     * Debug mode, the location switch and the badge count are only stored here, so nothing is
     * logged, location collection is unchanged and no badge is drawn; the SDK turns on its log
     * output when debug mode is set.
     */
    private static boolean debugMode;
    private static boolean lbsEnable = true;
    private static int badgeNumber;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setLbsEnable(Context context, boolean enable) {
        lbsEnable = enable;
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    /**
     * Registers this device: the first init makes a registration id that later starts keep.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // The registration id is a random 19-character hex string made on the device: the 32
            // hex digits of a UUID with its dashes removed, cut to 19. The SDK instead receives
            // the id from its server.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        prefs.edit().putBoolean("registered", true).apply();
        send(context, answer(OP_REGISTER).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    /**
     * Empty until init has registered the device.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("registered", false) ? prefs.getString("registration_id", "") : "";
    }

    /**
     * Tag and alias answers never carry EXTRA_ERROR_CODE, so the receiver reads 0 for every call.
     * The SDK reports failures, such as timeouts or rejected tags, with nonzero codes.
     */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        saveTags(context, new LinkedHashSet<>(tags));
        answerTags(context, sequence, tags);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        saveTags(context, all);
        answerTags(context, sequence, tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        saveTags(context, all);
        answerTags(context, sequence, tags);
    }

    public static void cleanTags(Context context, int sequence) {
        saveTags(context, new LinkedHashSet<String>());
        answerTags(context, sequence, new LinkedHashSet<String>());
    }

    public static void getAllTags(Context context, int sequence) {
        answerTags(context, sequence, tags(context));
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        send(context, answer(OP_CHECK_TAG)
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_CHECK_TAG, tag)
                .putExtra(EXTRA_CHECK_RESULT, tags(context).contains(tag)));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        send(context, answer(OP_ALIAS).putExtra(EXTRA_SEQUENCE, sequence).putExtra(EXTRA_ALIAS, alias));
    }

    /**
     * Shows the notification at its broadcastTime (at once when that has passed); adding the same
     * id again replaces the pending one.
     */
    public static void addLocalNotification(final Context context, final JPushLocalNotification notification) {
        final long id = notification.getNotificationId();
        removeLocalNotification(context, id);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                scheduled.remove(id);
                show(context.getApplicationContext(), notification);
            }
        };
        scheduled.put(id, show);
        handler.postDelayed(show, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        Runnable pending = scheduled.remove(notificationId);
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        manager(context).cancel((int) notificationId);
    }

    public static void clearLocalNotifications(Context context) {
        for (Runnable pending : scheduled.values()) {
            handler.removeCallbacks(pending);
        }
        scheduled.clear();
        manager(context).cancelAll();
    }

    /**
     * The notification's builderId is ignored and no delete intent is set. As a result, the SDK's
     * notification builder styles are not applied, and a swiped-away notification is never
     * reported: OP_DISMISSED is never sent, so onNotifyMessageDismiss never fires, unlike in the
     * SDK.
     */
    private static void show(Context context, JPushLocalNotification notification) {
        int id = (int) notification.getNotificationId();
        NotificationManager manager = manager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        Intent opened = notificationAnswer(context, OP_OPENED, notification);
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
        send(context, notificationAnswer(context, OP_ARRIVED, notification));
    }

    private static Intent notificationAnswer(Context context, String op, JPushLocalNotification notification) {
        return answer(op)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_ID, (int) notification.getNotificationId())
                .putExtra(EXTRA_TITLE, notification.getTitle())
                .putExtra(EXTRA_CONTENT, notification.getContent())
                .putExtra(EXTRA_EXTRAS, notification.getExtras());
    }

    private static void answerTags(Context context, int sequence, Set<String> tags) {
        send(context, answer(OP_TAGS)
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags)));
    }

    private static Intent answer(String op) {
        return new Intent(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_OP, op);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static Set<String> tags(Context context) {
        return new LinkedHashSet<>(prefs(context).getStringSet("tags", new LinkedHashSet<String>()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags).apply();
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
