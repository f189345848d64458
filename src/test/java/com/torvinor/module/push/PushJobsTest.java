package com.torvinor.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.StandInServer;
import com.landaren.standin.account.ComboStandIn;
import com.torvinor.module.push.impl.JPushPush;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The push module's jobs as the game calls them: push starts only once the server's switch and
 * the game's init have both arrived.
 */
@RunWith(GameHostRunner.class)
public class PushJobsTest {

    @Before
    public void openGame() {
        GameHost.openGame();
    }

    /** Push as before any game init in this process (the object outlives one test's app). */
    private static void freshPush() {
        try {
            // Both flags go back to false, so push again waits for a fresh switch and a fresh
            // init.
            for (String name : new String[] {"hasGameInit", "isInit"}) {
                java.lang.reflect.Field field = JPushPush.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(JPushPush.INSTANCE, false);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** The game sets the env: the login module loads the combo server's init config. */
    private static void setEnv(int index) {
        // Config request count before the call; the loop waits up to five seconds for it to grow,
        // so the config load is known to have been requested.
        long asked = configLoads();
        GameHost.invoke("all_set_env", "2", index);
        long end = System.currentTimeMillis() + 5000;
        while (configLoads() == asked && System.currentTimeMillis() < end) {
            GameHost.settle(50, 100);
        }
        // A final settle lets the config reply be handled after its request was seen.
        GameHost.settle();
    }

    private static long configLoads() {
        return StandInServer.get().requests().stream().filter(r -> r.path.endsWith("/comboConfig")).count();
    }

    /**
     * The game sets the env (the login module loads the combo server's init config, whose switch
     * push_enable it hands on to push), then inits: push starts once both have arrived. Push starts
     * once per process, so later tests find it started.
     */
    private static void startPush() {
        // The whole start is skipped while push is already inited, since that state carries over
        // between tests.
        if (!JPushPush.INSTANCE.isInit()) {
            freshPush();
            // ComboStandIn(true) is registered before setEnv so the config that setEnv loads
            // switches push on.
            StandInServer.get().register(new ComboStandIn(true));
            setEnv(8);
            GameHost.invoke("push_set_tags", "[\"early\"]", 9);
            // A call made before login_init gets no reply, which shows push still waits for the
            // game's init.
            assertNull("no push before the game's init", reply(9));
            // login_init is the second of the two things push waits for, so push starts here.
            GameHost.invoke("login_init", "", 10);
        }
    }

    @Test
    public void serverSwitchDecidesWhetherPushStartsAfterGameInit() {
        freshPush();
        setEnv(1);
        // Init arrives after the env, yet push_set_tags below gets no reply: with the switch off,
        // init alone does not start push.
        GameHost.invoke("login_init", "", 2);
        GameHost.invoke("push_set_tags", "[\"early\"]", 3);
        assertNull("switched off: no push", reply(3));

        // the server switches push on: the next config load starts it
        StandInServer.get().register(new ComboStandIn(true));
        // The game's init has already arrived, so this config load alone starts push.
        setEnv(4);
        assertTrue(JPushPush.INSTANCE.isInit());
        GameHost.invoke("push_set_tags", "[\"vip\"]", 5);
        // ret is read with -1 as its default, so a reply without ret fails against 0.
        assertEquals(0, reply(5).optInt("ret", -1));
    }

    /** The data of the game's reply to the call with this index, or null when none came. */
    private static JSONObject reply(int index) {
        // Scans every message received so far; the first invoke response with a matching index
        // wins, and its data string is parsed again as JSON.
        try {
            for (String[] m : GameHost.received()) {
                if ("OnGetInvokeResponse".equals(m[1])) {
                    JSONObject json = new JSONObject(m[2]);
                    if (json.getInt("index") == index) {
                        return new JSONObject(json.getString("data"));
                    }
                }
            }
            return null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void setTagsThenGetAllTagsAnswersThoseTags() throws Exception {
        startPush();
        GameHost.invoke("push_set_tags", "[\"vip\",\"cn\"]", 1);
        assertEquals(0, reply(1).getInt("ret"));

        GameHost.invoke("push_get_all_tags", "", 2);
        JSONObject all = reply(2);
        assertEquals(0, all.getInt("ret"));
        String tags = all.getJSONObject("data").getJSONArray("tags").toString();
        // early was set only before push started, so it must not be among the tags.
        assertTrue(tags, tags.contains("\"vip\"") && tags.contains("\"cn\"") && !tags.contains("early"));
    }

    /** The alias call's ret, once the combo server has answered it. */
    private static int alias(String call, String alias) {
        // Only messages after this point count, so an earlier reply under the same index 20 is
        // never read.
        int from = GameHost.received().size();
        GameHost.invoke(call, alias, 20);
        try {
            // Waits up to five seconds for the next invoke response; a missing reply ends in the
            // catch below as a no-reply failure.
            return new JSONObject(new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 5000)).getString("data")).getInt("ret");
        } catch (org.json.JSONException | NullPointerException e) {
            throw new AssertionError(call + " " + alias + ": no reply", e);
        }
    }

    @Test
    public void aliasIsKeptPerRegionAndOnlyTheAliasTheDeviceHoldsThereIsDeleted() {
        freshPush(); // a registered device
        startPush();
        // enter_game sets the region from server_id, and the alias calls below answer per region.
        GameHost.invoke("login_enter_game", "{\"server_id\":\"os_asia\",\"role_id\":\"7001\"}", -1);
        assertEquals(0, alias("push_set_alias", "7001"));
        // -201 for an alias the device does not hold in the current region.
        assertEquals(-201, alias("push_delete_alias", "7002"));
        GameHost.invoke("login_enter_game", "{\"server_id\":\"os_euro\",\"role_id\":\"7001\"}", -1);
        assertEquals("not set in this region", -201, alias("push_delete_alias", "7001"));
        GameHost.invoke("login_enter_game", "{\"server_id\":\"os_asia\",\"role_id\":\"7001\"}", -1);
        assertEquals(0, alias("push_delete_alias", "7001"));
        // A second delete of the same alias answers -201 again.
        assertEquals("deleted", -201, alias("push_delete_alias", "7001"));
    }

    @Test
    public void addLocalNotificationPostsIt() {
        startPush();
        // The time field is sent in seconds, hence the division by 1000.
        long now = System.currentTimeMillis() / 1000;
        GameHost.invoke("push_add_local_notification",
                "{\"notification_id\":7,\"time\":" + now + ",\"title\":\"Stamina full\",\"content\":\"Come back\"}", -1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // notification_id becomes the id the manager posted the notification under.
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Stamina full", shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void aTappedLocalNotificationWithoutExtAnswersAsLocalWithAnEmptyExt() throws Exception {
        startPush();
        GameHost.invoke("push_add_local_notification",
                "{\"notification_id\":8,\"time\":" + System.currentTimeMillis() / 1000 + ",\"title\":\"Daily\",\"content\":\"Claim\"}", -1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int from = GameHost.received().size();
        // Sends the notification's PendingIntent as a tap would.
        shadowOf(manager).getNotification(8).contentIntent.send();
        GameHost.settle();

        JSONObject tapped = new JSONObject(GameHost.awaitMessage("OnNotificationCallback", from, 5000));
        assertEquals("receive_local_push", tapped.getString("event"));
        assertEquals("no ext given", "", new JSONObject(tapped.getString("param")).getString("ext"));
    }
}
