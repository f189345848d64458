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
        assertTrue(RuntimeEnvironment.getApplication() instanceof ComboApplication);
        // attachBaseContext and onCreate are published to the SDK's application observers
        assertEquals(ApplicationStatus.ON_APP_CREATE, LifecycleManager.INSTANCE.currentApplicationStatus());

        Activity game = GameHost.openGame();
        assertSame(game, SDKConfig.Companion.getInstance().activity);
        assertSame(game, ComboApplication.getCurrentActivity());
    }

    @Test
    public void synchronousCallToAModuleNotInTheBuildIsRefused() throws Exception {
        GameHost.openGame();
        JSONObject result = new JSONObject(GameHost.invokeReturn("nomodule_do", ""));
        assertEquals("-10", result.getString("ret"));
        assertTrue(result.getString("msg").endsWith("cannot found module nomodule"));
    }

    @Test(expected = RuntimeException.class)
    public void nameWithoutAModuleIsRejected() {
        GameHost.invokeReturn("nomodule", "");
    }
}
