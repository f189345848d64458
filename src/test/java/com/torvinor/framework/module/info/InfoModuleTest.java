package com.torvinor.framework.module.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.info.SDKInfo;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.StandInServer;
import com.torvinor.support.base.utils.DeviceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The info queries, and the "all" settings they answer after, as the game calls them. */
@RunWith(GameHostRunner.class)
public class InfoModuleTest {

    @Before
    public void openGame() {
        GameHost.openGame();
    }

    @Test
    public void channelIdsComeFromTheRuntimeConfig() {
        assertEquals("1", GameHost.invokeReturn("info_get_channel_id", ""));
        assertEquals("1", GameHost.invokeReturn("info_get_sub_channel_id", ""));
    }

    @Test
    public void deviceIdIsTheOneTheDeviceStored() {
        // before the game's init only a stored id is read (none on a fresh device)
        String stored = DeviceUtils.INSTANCE.getDeviceID(RuntimeEnvironment.getApplication());
        assertEquals(stored, GameHost.invokeReturn("info_get_device_id", ""));
    }

    @Test
    public void nativeDeviceInfoDescribesThisDevice() throws Exception {
        JSONObject info = new JSONObject(GameHost.invokeReturn("info_get_native_device_info", ""));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk_int"));
        assertEquals("Speaker", GameHost.invokeReturn("info_get_output_port_type", ""));
    }

    @Test
    public void unknownQueryIsRefused() throws Exception {
        JSONObject result = new JSONObject(GameHost.invokeReturn("info_get_nothing", ""));
        assertEquals("-10", result.getString("ret"));
    }

}
