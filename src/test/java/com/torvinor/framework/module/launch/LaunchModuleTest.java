package com.torvinor.framework.module.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.views.TipsLayout;
import com.landaren.combo.views.TwoButtonDialogView;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.torvinor.framework.module.JobCalls;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The launch module's jobs, called as the game calls them. */
@RunWith(GameHostRunner.class)
public class LaunchModuleTest {

    @Test
    public void diskFreeSpaceIsTheFreeBytesOfExternalStorage() {
        GameHost.openGame();
        long reported = Long.parseLong(GameHost.invokeReturn("launch_get_disk_free_space", ""));
        long now = Environment.getExternalStorageDirectory().getFreeSpace();
        assertTrue(reported > 0);
        // the disk is shared with other processes: the two reads may differ a little
        assertTrue(Math.abs(now - reported) < 256L * 1024 * 1024);
    }

    @Test
    public void permissionIsOpenOnlyOnceGranted() {
        Activity game = GameHost.openGame();
        assertEquals("false", GameHost.invokeReturn("launch_is_permission_open", "android.permission.CAMERA"));
        shadowOf(game.getApplication()).grantPermissions("android.permission.CAMERA");
        assertEquals("true", GameHost.invokeReturn("launch_is_permission_open", "android.permission.CAMERA"));
        // no permission named: nothing to ask for
        assertEquals("true", GameHost.invokeReturn("launch_is_permission_open", ""));
    }

    @Test
    public void notificationIsShownWithTheGivenIdAndTextThenDeleted() {
        Activity game = GameHost.openGame();
        JobCalls.invoke("launch_show_notification", "{\"id\":7,\"title\":\"Daily\",\"content\":\"Energy is full\"}", -1);

        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(7);
        assertNotNull(shown);
        assertEquals("Daily", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        JobCalls.invoke("launch_del_notification", "7", -1);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void badNotificationParamsShowNothing() {
        Activity game = GameHost.openGame();
        JobCalls.invoke("launch_show_notification", "not json", -1);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    private static View onScreen(Class<?> type) {
        for (View window : GameHost.windows()) {
            View found = find(window, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void notificationSettingAsksWithTipsThenOffersTheSettingsAfterADenial() {
        Activity game = GameHost.openGame();
        JobCalls.invoke("launch_open_notification_setting", "", -1);

        // Android 13+: the permission is asked for, with the reason shown on top of the game
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        View tips = onScreen(TipsLayout.class);
        assertNotNull(tips);
        assertTrue(shows(tips, MultiLangManager.INSTANCE.getString("reason_for_open_notification")));

        // denied for good: the go-to-settings dialog
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode,
                new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{-1});
        GameHost.settle();
        View dialog = onScreen(TwoButtonDialogView.class);
        assertNotNull(dialog);
        assertTrue(shows(dialog, MultiLangManager.INSTANCE.getString("go_to_setting_notification_tips")));

        // cancel: both go away
        GameHost.click(MultiLangManager.INSTANCE.getString("file_upload_setting_cancel"));
        assertNull(onScreen(TwoButtonDialogView.class));
        assertNull(onScreen(TipsLayout.class));
    }
}
