package com.torvinor.module.share.sora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import com.landaren.combo.framework.ModulesManager;
import com.landaren.combo.interf.IGameLifecycle;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The share module's jobs as the game calls them: the platforms the build holds, a text shared to
 * Weibo (its stand-in app), an image shared to WeChat (a real Intent to its share screen), and a
 * platform that is not there.
 */
@RunWith(GameHostRunner.class)
public class ShareJobsTest {
    private Application app;

    @Before
    public void openGame() {
        app = RuntimeEnvironment.getApplication();
        GameHost.openGame();
        // what the login module (not in the build yet) does at the game's init
        ((IGameLifecycle) ModulesManager.INSTANCE.loadModule("share")).onGameInitSuccess();
    }

    private static JSONObject reply(int index) throws Exception {
        // Waits up to five seconds for an invoke response from the first message on; message is
        // used only in the failure text.
        String message = GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000);
        for (String[] m : GameHost.received()) {
            // The data field is a JSON string inside the reply, so it is parsed a second time.
            if ("OnGetInvokeResponse".equals(m[1]) && new JSONObject(m[2]).getInt("index") == index) {
                return new JSONObject(new JSONObject(m[2]).getString("data"));
            }
        }
        throw new AssertionError("no reply to " + index + ", last: " + message);
    }

    @Test
    public void platformsAreThoseOfTheBuild() {
        // Both order and members are checked, so adding or dropping a platform in the build
        // changes this string.
        assertEquals("[1,2,6,3,7,12,13,14,18,19,24]", GameHost.invokeReturn("share_platforms", ""));
    }

    @Test
    public void textReachesTheWeiboApp() throws Exception {
        int before = WBAPIFactory.received().size();
        GameHost.invoke("share_share", "{\"platform\":1,\"type\":1,\"content\":\"Come and play\"}", 1);

        assertEquals(0, reply(1).getInt("ret"));
        List<Bundle> received = WBAPIFactory.received();
        assertEquals(before + 1, received.size());
        // The newest bundle is the one this share sent.
        assertEquals("Come and play", received.get(received.size() - 1).getString("text"));
    }

    @Test
    public void linkWithoutAnImageReachesTheWeiboAppWithTheAppIconAsThumb() throws Exception {
        int before = WBAPIFactory.received().size();
        GameHost.invoke("share_share", "{\"platform\":1,\"type\":3,\"title\":\"Our game\",\"content\":\"Come and play\",\"url\":\"https://game.example/\"}", 1);

        assertEquals(0, reply(1).getInt("ret"));
        // The bundle at index before is the first one this share added.
        Bundle shared = WBAPIFactory.received().get(before);
        assertEquals("https://game.example/", shared.getString("web_action_url"));
        byte[] thumb = shared.getByteArray("web_thumb");
        // No image was given, so only that the thumb bytes decode as an image is checked.
        assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
    }

    @Test
    public void imageReachesTheWeChatShareScreen() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under that name makes the share find the target app.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        File image = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8x8 PNG is enough to give the images list a real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject params = new JSONObject().put("platform", 3).put("type", 2).put("content", "My team")
                .put("images", new JSONArray().put(image.getPath()));
        GameHost.invoke("share_share", params.toString(), 1);

        assertEquals(0, reply(1).getInt("ret"));
        List<Intent> sentList = GameHost.sentToOtherApps();
        Intent sent = sentList.get(sentList.size() - 1);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The file goes out as a content URI from the app's file provider, not as a plain file
        // path.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.landaren.game.fileProvider", stream.getAuthority());
        assertEquals("My team", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void platformThatIsNotThereIsRefused() throws Exception {
        // Platform 20 is not among the build's platforms, so the share is refused with ret -1.
        GameHost.invoke("share_share", "{\"platform\":20,\"type\":1,\"content\":\"x\"}", 1);

        JSONObject data = reply(1);
        assertEquals(-1, data.getInt("ret"));
        assertTrue(data.getString("msg"), data.getString("msg").contains("Haven't found this SharePlatform"));
    }
}
