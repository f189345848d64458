/*
 * Opens the game through GameHost and checks statics the game calls directly. While global auto
 * test is on, MHYCombo's info() answers through a dynamic proxy that returns defaults.
 * InvokeNotify.notify reaches the game as an OnNotificationCallback message with event and param.
 * UploaderInvoke stores a buffer under bucket/name and answers a missing file with success false
 * and an error message.
 */
package com.landaren.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.landaren.combo.framework.InvokeNotify;
import com.landaren.combo.interf.IInfoModule;
import com.landaren.combo.upload.ByteWrapper;
import com.landaren.combo.upload.UploaderInvoke;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.upload.cn.OSSUploader;
import com.landaren.combo.upload.os.AWSUploader;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

/** The statics the game calls directly: MHYCombo's accessors, InvokeNotify, UploaderInvoke. */
@RunWith(GameHostRunner.class)
public class GameFacingTest {

    @Test
    public void underGlobalAutoTestTheModulesAnswerDefaults() {
        GameHost.openGame();
        IInfoModule info = MHYCombo.INSTANCE.info();
        assertFalse(Proxy.isProxyClass(info.getClass()));
        assertEquals("1", info.getChannelId());

        // Reset in finally so a failed assertion cannot leave later tests in this JVM with the
        // proxy. Afterwards info() returns the same instance as before.
        MHYCombo.INSTANCE.setGlobalAutoTest(true);
        try {
            IInfoModule proxied = MHYCombo.INSTANCE.info();
            assertTrue(Proxy.isProxyClass(proxied.getClass()));
            assertEquals("", proxied.getChannelId());
        } finally {
            MHYCombo.INSTANCE.setGlobalAutoTest(false);
        }
        assertSame(info, MHYCombo.INSTANCE.info());
    }

    @Test
    public void notifyReachesTheGameAsEventAndParam() throws Exception {
        GameHost.openGame();
        if (com.landaren.combo.framework.ModulesManager.INSTANCE.loadModule("login") == null) {
        }
        // Counting the messages first lets awaitMessage look only at those that arrive after the
        // notify.
        int from = GameHost.received().size();
        InvokeNotify.INSTANCE.notify("account_token_refresh", "ok");
        JSONObject message = new JSONObject(GameHost.awaitMessage("OnNotificationCallback", from, 2000));
        assertEquals("account_token_refresh", message.getString("event"));
        assertEquals("ok", message.getString("param"));
    }

    @Test
    public void uploaderStoresWhatItIsGivenAndRefusesAMissingFile() throws Exception {
        GameHost.openGame();
        // game-logs becomes the key prefix, so the buffer uploaded below as log-7 is stored under
        // game-logs/log-7.
        UploaderInvoke.initUploader("key-id", "secret", "token", "oss-cn.example", "game-logs", 3);

        ByteWrapper buffer = new ByteWrapper();
        buffer.setData("crash log".getBytes(StandardCharsets.UTF_8));
        // The answer is JSON carrying the caller's task id back, here 7, with success true.
        JSONObject stored = new JSONObject(UploaderInvoke.uploadBuffer(7, buffer, "log-7"));
        assertEquals(7, stored.getInt("task_id"));
        assertTrue(stored.getBoolean("success"));
        // the uploader of the area: OSS in China, AWS overseas
        byte[] kept = (ConfigCenter.INSTANCE.currentConfig().isOversea() ? AWSUploader.objects : OSSUploader.objects).get("game-logs/log-7");
        assertEquals("crash log", new String(kept, StandardCharsets.UTF_8));

        JSONObject missing = new JSONObject(UploaderInvoke.uploadFile(8, "/no/such/file", "log-8"));
        assertFalse(missing.getBoolean("success"));
        assertNotNull(missing.getString("error_msg"));
    }
}
