/*
 * Registers a PatchServer on StandInServer that offers patch version 3 for the SDK's own combo
 * version. It then enables hotfix through JobCalls and waits until HotfixModule reports that
 * version. The test checks the server's first check request and LogHelper's hook after loading,
 * and checks that disabling clears both the hook and the patch version.
 */
package com.torvinor.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landaren.combo.info.SDKInfo;
import com.landaren.hotfix.runtime.PatchJar;
import com.landaren.hotfix.standin.PatchServer;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.StandInServer;
import com.torvinor.framework.module.JobCalls;
import com.torvinor.framework.module.log.LogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

/** hotfix_func_enable: the patch check against the patch server, and the patch it offers loaded. */
@RunWith(GameHostRunner.class)
public class HotfixModuleTest {

    /**
     * Settles up to 200 times and returns quietly on timeout, so a patch that never loads shows up
     * in the assertions that follow.
     */
    private static void awaitPatchVersion(String version) {
        for (int i = 0; i < 200 && !version.equals(HotfixModule.INSTANCE.getPatchVersion()); i++) {
            GameHost.settle(20, 100);
        }
    }

    @Test
    public void enableChecksForAPatchAndLoadsTheOneOfferedDisableUnloadsIt() throws Exception {
        GameHost.openGame();
        PatchServer server = new PatchServer();
        StandInServer.get().register(server);
        String appVersion = SDKInfo.INSTANCE.getComboVersion();
        // The patch is offered for the running combo version, so the check from this SDK matches
        // it.
        server.offer("3", appVersion, "patch-3.jar", PatchJar.build("3", appVersion, LogHelper.class.getName(), "patched"));

        JobCalls.invoke("hotfix_func_enable", "{\"enable\":true}", -1);
        awaitPatchVersion("3");

        // The first check the server received carries the SDK's version as app_version.
        assertEquals(appVersion, server.checks().get(0).getString("app_version"));
        assertEquals("3", HotfixModule.INSTANCE.getPatchVersion());
        // the patch's director now stands in LogHelper's hook
        assertEquals("com.landaren.hotfix.patch.Fix3", LogHelper.m__m.getClass().getName());

        JobCalls.invoke("hotfix_func_enable", "{\"enable\":false}", -1);
        // Disabling clears LogHelper's hook and the loaded patch version.
        assertNull(LogHelper.m__m);
        assertTrue(HotfixModule.INSTANCE.getPatchVersion() == null);
    }
}
