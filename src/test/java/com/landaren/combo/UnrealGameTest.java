/*
 * Runs the host's Unreal variant, whose TorviNorActivity holds mComboForUnreal as the transfer
 * bridge. Each call is answered as an OnGetInvokeResponse message carrying the call's index. Tests
 * cover login_init, a login on the screen, unknown and empty function names, and two notify
 * results where only the one with ret 0 reaches the game.
 */
package com.landaren.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.landaren.combo.bridge.TransferBridgeFactory;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.torvinor.module.platform.CallbackManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The Unreal game: its activity (com.landaren.combo.TorviNorActivity) in a host without the Unity
 * bridge, the game's side calling the activity's ComboForUnreal, the SDK answering through it.
 */
@RunWith(GameHostRunner.class)
@GameHostRunner.UnrealGame
public class UnrealGameTest {

    private static List<String> received(String method) {
        // Element 1 of each received entry is the method name and element 2 the message, so this
        // keeps one method's messages in arrival order.
        return GameHost.received().stream().filter(m -> m[1].equals(method)).map(m -> m[2]).collect(Collectors.toList());
    }

    @Test
    public void loginInitRunsTheLoginModulesInitAndALoginIsAnsweredToTheGame() throws Exception {
        TorviNorActivity game = (TorviNorActivity) GameHost.openUnrealGame();
        // The factory loads the activity's own bridge instance, so answers go back through this
        // activity.
        assertSame(game.mComboForUnreal, TransferBridgeFactory.INSTANCE.loadITransferBridge());

        GameHost.invoke("all_set_env", "0", -1);
        GameHost.invoke("login_init", "{}", 1);
        JSONObject init = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        assertEquals(1, init.getInt("index"));
        assertEquals(0, new JSONObject(init.getString("data")).getInt("ret"));

        // Only messages from here on are searched, so the init reply is skipped.
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.typeInto("account", "player3");
        GameHost.typeInto("password", "secret3");
        GameHost.click("login");
        GameHost.click("同意");
        JSONObject login = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 5000));
        assertEquals(2, login.getInt("index"));
        // The reply's data wraps a second data object that holds the uid. The account typed on
        // screen is then what login_get_account_name returns.
        assertEquals("100003", new JSONObject(login.getString("data")).getJSONObject("data").getString("uid"));
        assertEquals("player3", GameHost.invokeReturn("login_get_account_name", ""));
    }

    @Test
    public void callsAreAnsweredWithTheirIndexAndAnEmptyNameIsRefused() throws Exception {
        GameHost.openUnrealGame();
        GameHost.invoke("info_no_such_function", "{}", 7);
        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", 0, 3000));
        assertEquals(7, reply.getInt("index"));

        assertEquals("1", GameHost.invokeReturn("info_get_channel_id", ""));
        // An empty function name is answered directly with ret -10 in the returned JSON.
        assertEquals("-10", new JSONObject(GameHost.invokeReturn("", "")).getString("ret"));
    }

    @Test
    public void aNotifyResultWithRetZeroReachesTheGameAsItsEvent() throws Exception {
        GameHost.openUnrealGame();
        // The -1 result must not reach the game; the 0 result does, its event name without the
        // notify_ prefix and its map as the param JSON.
        CallbackManager.Companion.getInstance().callNotifyResult("notify_bind_mobile_account", -1, "failed");
        CallbackManager.Companion.getInstance().callNotifyResult("notify_bind_mobile_account", 0, "ok",
                Collections.<String, Object>singletonMap("mobile", "138****0001"));
        GameHost.settle();

        List<String> notified = received("OnNotificationCallback");
        assertEquals(notified.toString(), 1, notified.size());
        JSONObject message = new JSONObject(notified.get(0));
        assertEquals("bind_mobile_account", message.getString("event"));
        assertEquals("138****0001", new JSONObject(message.getString("param")).getString("mobile"));
    }
}
