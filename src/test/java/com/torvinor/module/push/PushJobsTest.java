package com.torvinor.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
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

    /**
     * What the login module (not in the build yet) does at the game's init: hands on the server's
     * push switch from the combo config, then tells every module that init succeeded. Push starts
     * once per process, so later tests find it started.
     */
    private static void startPush() {
        if (!JPushPush.INSTANCE.isInit()) {
            // an earlier test's login_init told push the game's init succeeded (the object
            // outlives one test's app): start from before it
            try {
                java.lang.reflect.Field hasGameInit = JPushPush.class.getDeclaredField("hasGameInit");
                hasGameInit.setAccessible(true);
                hasGameInit.set(JPushPush.INSTANCE, false);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            ComboInternal.INSTANCE.pushInternal().pushSwitchConfig(true);
            GameHost.invoke("push_set_tags", "[\"early\"]", 9);
            assertNull("no push before the game's init", reply(9));
            ComboInternal.INSTANCE.pushInternal().onGameInitSuccess();
            GameHost.settle();
        }
    }

    /** The data of the game's reply to the call with this index, or null when none came. */
    private static JSONObject reply(int index) {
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
        assertTrue(tags, tags.contains("\"vip\"") && tags.contains("\"cn\"") && !tags.contains("early"));
    }

    @Test
    public void addLocalNotificationPostsIt() {
        startPush();
        long now = System.currentTimeMillis() / 1000;
        GameHost.invoke("push_add_local_notification",
                "{\"notification_id\":7,\"time\":" + now + ",\"title\":\"Stamina full\",\"content\":\"Come back\"}", -1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Stamina full", shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back", shadowOf(shown).getContentText().toString());
    }
}
