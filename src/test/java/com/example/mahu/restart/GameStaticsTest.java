/*
 * Opens a game activity under GameHostRunner and checks two static entry points. Restart first
 * relaunches at once with a clear-top intent, then schedules a relaunch through AlarmManager and
 * finishes the activity. UnsafeAndroid's field offset, compare-and-swap, read and allocate calls
 * are checked against a small Counter.
 */
package com.example.mahu.restart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dalritia.unsafe.UnsafeAndroid;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/** Static calls a game makes by name: the restart of its own activity, and the Unsafe wrapper. */
@RunWith(GameHostRunner.class)
public class GameStaticsTest {

    @Test
    public void restartStartsTheLauncherActivityOrSchedulesItAndFinishes() throws Exception {
        Activity game = GameHost.openGame();
        Restart.ActivityRestart(game);
        // Robolectric records started activities instead of launching them, so the next one can be
        // read back and its target class and flags checked.
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals("com.landaren.torvinor.TorviNorActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Restart.ActivityPendingRestart(game);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        assertEquals(AlarmManager.RTC, alarms.getNextScheduledAlarm().getType());
        assertTrue(game.isFinishing());
    }

    static class Counter {
        int value = 1;
    }

    @Test
    public void unsafeSwapsAFieldOnlyWhenItHoldsTheExpectedValue() throws Exception {
        UnsafeAndroid unsafe = new UnsafeAndroid();
        Counter counter = new Counter();
        long offset = unsafe.objectFieldOffset(Counter.class.getDeclaredField("value"));
        assertTrue(unsafe.compareAndSwapInt(counter, offset, 1, 5));
        // The field now holds 5, so a swap that expects 1 must fail and leave 5 in place.
        assertEquals(false, unsafe.compareAndSwapInt(counter, offset, 1, 7));
        assertEquals(5, unsafe.getInt(counter, offset));
        // allocateInstance skips the constructor and the field initializer, so value is the int
        // default 0 rather than 1.
        assertEquals(0, unsafe.allocateInstance(Counter.class).value);
    }
}
