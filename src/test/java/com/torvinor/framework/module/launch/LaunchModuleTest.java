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
}
