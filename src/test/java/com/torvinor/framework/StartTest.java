/*
 * Checks the SDK's start and its call routing: the application class from the manifest, the
 * activity handed to the SDK, and how a call's name picks a module and function. The expected
 * messages show a name split at its first underscore, "info_no_such_function" reaching function
 * no_such_function. Asynchronous replies come as OnGetInvokeResponse carrying the caller's index
 * and a JSON data string, while synchronous calls return the result directly.
 */
package com.torvinor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landaren.combo.framework.ApplicationStatus;
import com.landaren.combo.framework.LifecycleManager;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.openapi.ComboApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The start: ComboApplication from the manifest, the game's activity, a call and its reply. */
@RunWith(GameHostRunner.class)
public class StartTest {

    @Test
    public void appStartsFromTheManifestAndTheGameActivityIsHandedToTheSdk() {
        // Checked before any activity opens.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ComboApplication);
        // attachBaseContext and onCreate are published to the SDK's application observers
        assertEquals(ApplicationStatus.ON_APP_CREATE, LifecycleManager.INSTANCE.currentApplicationStatus());

        Activity game = GameHost.openGame();
        // After openGame the SDK config and ComboApplication hold the same activity instance.
        assertSame(game, SDKConfig.Companion.getInstance().activity);
        assertSame(game, ComboApplication.getCurrentActivity());
    }

    @Test
    public void asynchronousCallReachesItsModuleAndTheReplyReachesTheGame() throws Exception {
        GameHost.openGame();
        // Counting first makes awaitMessage look only at messages after this call.
        int before = GameHost.received().size();
        GameHost.invoke("info_no_such_function", "{}", 5);

        String reply = GameHost.awaitMessage("OnGetInvokeResponse", before, 5000);
        JSONObject message = new JSONObject(reply);
        // The index echoes the 5 given to invoke, tying the reply to its call.
        assertEquals(5, message.getInt("index"));
        JSONObject data = new JSONObject(message.getString("data"));
        assertEquals(-10, data.getInt("ret"));
        // The function is named without its module prefix.
        assertEquals("no such method: no_such_function found in combo.", data.getString("msg"));
    }

    @Test
    public void callToAModuleNotInTheBuildIsRefused() throws Exception {
        GameHost.openGame();
        int before = GameHost.received().size();
        // asynchronously: logged only, the game gets no reply
        GameHost.invoke("nomodule_do", "{}", 6);
        // Only 500 ms: no reply is the expected outcome here.
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", before, 500));
        // synchronously: the refusal is the result
        JSONObject result = new JSONObject(GameHost.invokeReturn("nomodule_do", ""));
        // The synchronous result carries ret as the string "-10", where the asynchronous reply has
        // an int.
        assertEquals("-10", result.getString("ret"));
        assertTrue(result.getString("msg").endsWith("cannot found module nomodule"));
    }

    @Test(expected = RuntimeException.class)
    public void nameWithoutAModuleIsRejected() {
        // A name with no underscore has no module part and throws.
        GameHost.invokeReturn("nomodule", "");
    }
}
