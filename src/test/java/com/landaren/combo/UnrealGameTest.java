package com.landaren.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        return GameHost.received().stream().filter(m -> m[1].equals(method)).map(m -> m[2]).collect(Collectors.toList());
    }

    @Test
    public void loginInitIsTheSdksGameInitAndItsAnswerReachesTheGameOnce() throws Exception {
        TorviNorActivity game = (TorviNorActivity) GameHost.openUnrealGame();
        assertSame(game.mComboForUnreal, TransferBridgeFactory.INSTANCE.loadITransferBridge());

        // the SDK's init answer arrives before the game asks: kept until login_init
        CallbackManager.Companion.getInstance().callOtherResult("login_init", "{\"ret\":0,\"msg\":\"init success\"}");
        GameHost.settle();
        assertTrue(received("OnInitResponse").isEmpty());

        GameHost.invoke("login_init", "{}", 1);
        assertEquals(Collections.singletonList("{\"ret\":0,\"msg\":\"init success\"}"), received("OnInitResponse"));
        // handed to the SDK as all_game_init: module all's answer to game_init, with the call's index
        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", 0, 3000));
        assertEquals(1, reply.getInt("index"));
        assertTrue(reply.getString("data"), reply.getString("data").contains("no such method: game_init"));
    }

    @Test
    public void callsAreAnsweredWithTheirIndexAndAnEmptyNameIsRefused() throws Exception {
        GameHost.openUnrealGame();
        GameHost.invoke("info_no_such_function", "{}", 7);
        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", 0, 3000));
        assertEquals(7, reply.getInt("index"));

        assertEquals("1", GameHost.invokeReturn("info_get_channel_id", ""));
        assertEquals("-10", new JSONObject(GameHost.invokeReturn("", "")).getString("ret"));
    }

    @Test
    public void aNotifyResultWithRetZeroReachesTheGameAsItsEvent() throws Exception {
        GameHost.openUnrealGame();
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
