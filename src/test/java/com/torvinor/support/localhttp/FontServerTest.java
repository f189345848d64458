package com.torvinor.support.localhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.combo.framework.ModulesManager;
import com.landaren.combo.interf.IGameLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The font server: after the game's init it serves the SDK's fonts and assets on port 1221. */
@RunWith(GameHostRunner.class)
public class FontServerTest {

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] get(String path) throws Exception {
        Exception last = null;
        for (int i = 0; i < 50; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WiMoTransferServer.PORT + path).openConnection();
                assertEquals(200, connection.getResponseCode());
                return read(connection.getInputStream());
            } catch (java.net.ConnectException e) {
                // the server starts on its own thread
                last = e;
                Thread.sleep(100);
            }
        }
        throw last;
    }

    @Test
    public void afterGameInitTheFontIsServedFromTheSdkAssets() throws Exception {
        GameHost.openGame();
        // the game's init succeeded: the login module tells each IGameLifecycle module so
        // (ComboLoginManager.gameInitSuccess); that module is not in the build yet
        ((IGameLifecycle) ModulesManager.INSTANCE.loadModule("font-server")).onGameInitSuccess();

        byte[] font = read(RuntimeEnvironment.getApplication().getAssets().open("sdk/font/zh-cn.ttf"));
        assertArrayEquals(font, get("/font/zh-cn.ttf"));
        // a path that climbs out of the font folder is not read from the disk: the asset lookup
        // finds nothing there either, and the answer is empty
        assertEquals(0, get("/font/../../shared_prefs/x.xml").length);
    }
}
