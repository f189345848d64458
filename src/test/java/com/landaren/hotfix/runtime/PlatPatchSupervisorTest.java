/*
 * Drives the hotfix flow end to end: each test offers a patch jar on a PatchServer registered with
 * StandInServer, builds a PlatPatchSupervisor for one app version, and lets fetchAndInstall init
 * Elekto with it and request an install. The server keeps the check requests and step reports it
 * receives, so steps() and the report counts show which stages ran. PatchTarget.greet answers
 * something other than "original" only when its static m__m hook redirects index 0, which is how a
 * loaded patch shows. setUp clears that hook, and the tests that install a patch withdraw it again
 * so greet ends at "original".
 */
package com.landaren.hotfix.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.landaren.hotfix.runtime.patch.Patch;
import com.landaren.hotfix.runtime.patch.supervisor.PlatPatchSupervisor;
import com.landaren.host.GameHostRunner;
import com.landaren.hotfix.standin.PatchServer;
import com.landaren.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The patch check, download, check of the file and load, against the stand-in patch server. */
@RunWith(GameHostRunner.class)
public class PlatPatchSupervisorTest {
    /**
     * The version each supervisor claims; patches built for "9.9.9" or "1.0.0" are made to miss
     * it.
     */
    private static final String APP_VERSION = "2.40.0";
    private PatchServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so checks() and reports() start empty and every count asserted
        // below belongs to this test alone.
        server = new PatchServer();
        StandInServer.get().register(server);
        app = RuntimeEnvironment.getApplication();
        // The hook is static and outlives a test, so a patch loaded earlier would still answer
        // greet without this reset.
        PatchTarget.m__m = null;
    }

    private int fetchAndInstall(PlatPatchSupervisor supervisor, int waitForReports) throws Exception {
        // Init runs on every fetch with the given supervisor; the upgrade test relies on this to
        // switch to a supervisor with a newer app version.
        Elekto.instance().init(new ElektoConfig.Builder(app).registerPatchSupervisor(supervisor).build());
        // -1 marks "no answer yet"; the wait below ends only once the callback has set a
        // non-negative code.
        final AtomicInteger result = new AtomicInteger(-1);
        Elekto.instance().delegateInstallPatch(result::set);
        // Waits for both the result code and at least waitForReports reports, for at most 200
        // rounds of 25 ms (about 5 s); idling the main looper each round runs work posted to the
        // main thread while the test thread sleeps.
        for (int i = 0; i < 200 && (result.get() < 0 || server.reports().size() < waitForReports); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private List<Integer> steps() {
        List<Integer> steps = new ArrayList<>();
        for (JSONObject report : server.reports()) {
            // optInt gives 0 for a report without a "step" field, in the order the server received
            // the reports.
            steps.add(report.optInt("step"));
        }
        return steps;
    }

    @Test
    public void offeredPatchIsDownloadedCheckedAndLoaded() throws Exception {
        // offer returns the strategy id the server ties to this patch, compared below with the
        // first report's strategy_id.
        int strategy = server.offer("3", APP_VERSION, "patch-3.jar",
                PatchJar.build("3", APP_VERSION, PatchTarget.class.getName(), "patched"));
        PlatPatchSupervisor supervisor = new PlatPatchSupervisor(app, "release", 7, "game", "1", "device-1", APP_VERSION);

        // Waiting for 3 reports makes sure steps 1 to 3 have all arrived before subList(0, 3)
        // reads them.
        assertEquals(Patch.PATCH_SUCCESS, fetchAndInstall(supervisor, 3));

        assertEquals("patched", PatchTarget.greet());
        assertEquals("3", Elekto.instance().currentPatch().version());
        // download started, downloaded, fetched (installed)
        assertEquals(List.of(1, 2, 3), steps().subList(0, 3));
        assertEquals(strategy, server.reports().get(0).optInt("strategy_id"));
        assertEquals("device-1", server.checks().get(0).optString("device_id"));

        server.withdraw("3");
        // Five reports: the three from the install plus the two for the uninstall; containsAll is
        // used because the order of 6 and 5 is not asserted.
        fetchAndInstall(supervisor, 5);
        // uninstall requested, uninstalled
        assertTrue(steps().containsAll(List.of(6, 5)));
        assertEquals("original", PatchTarget.greet());
    }

    @Test
    public void patchForAnotherAppVersionIsNeverDownloaded() throws Exception {
        // Offered only for "9.9.9", so the check from a 2.40.0 supervisor should find nothing to
        // download.
        server.offer("4", "9.9.9", "patch-4.jar", PatchJar.build("4", "9.9.9", PatchTarget.class.getName(), "patched"));
        PlatPatchSupervisor supervisor = new PlatPatchSupervisor(app, "release", 8, "game", "1", "device-1", APP_VERSION);

        // With waitForReports 0 the wait ends as soon as a result code arrives.
        fetchAndInstall(supervisor, 0);

        assertEquals(1, server.checks().size());
        assertTrue(server.reports().isEmpty());
        assertEquals("original", PatchTarget.greet());
    }

    @Test
    public void patchThatFailsItsCheckIsBlacklisted() throws Exception {
        // offered to this app version, but the patch itself targets another one
        server.offer("5", APP_VERSION, "patch-5.jar", PatchJar.build("5", "1.0.0", PatchTarget.class.getName(), "patched"));
        PlatPatchSupervisor supervisor = new PlatPatchSupervisor(app, "release", 9, "game", "1", "device-1", APP_VERSION);

        // The offer matches 2.40.0, so the jar is downloaded, but the jar itself names 1.0.0 and
        // its check fails with PATCH_ERROR_VERSION_MISMATCH after two reports.
        assertEquals(Patch.PATCH_ERROR_VERSION_MISMATCH, fetchAndInstall(supervisor, 2));
        assertEquals("original", PatchTarget.greet());

        // the next check finds it in the black list: no new download
        int reportsBefore = server.reports().size();
        fetchAndInstall(supervisor, 0);
        // Extra time after the result, so that a late download report would be counted before the
        // comparison.
        Thread.sleep(300);
        // Two checks, one per fetchAndInstall: the second check still happens, only the download
        // is skipped.
        assertEquals(2, server.checks().size());
        assertEquals(reportsBefore, server.reports().size());
    }

    @Test
    public void blacklistedPatchVersionIsFetchedAgainAfterAnAppUpgrade() throws Exception {
        server.offer("6", APP_VERSION, "patch-6.jar", PatchJar.build("6", "1.0.0", PatchTarget.class.getName(), "patched"));
        assertEquals(Patch.PATCH_ERROR_VERSION_MISMATCH, fetchAndInstall(
                new PlatPatchSupervisor(app, "release", 10, "game", "1", "device-1", APP_VERSION), 2));

        // the app is upgraded, and patch 6 is offered again, now for the new app version
        server.offer("6", "2.41.0", "patch-6-new.jar", PatchJar.build("6", "2.41.0", PatchTarget.class.getName(), "patched"));
        // Same supervisor number as before but app version 2.41.0; five reports means the two from
        // the failed attempt plus three for the new install.
        PlatPatchSupervisor upgraded = new PlatPatchSupervisor(app, "release", 10, "game", "1", "device-1", "2.41.0");
        assertEquals("patch 6 blacklisted under " + APP_VERSION + " refused after the upgrade", Patch.PATCH_SUCCESS,
                fetchAndInstall(upgraded, 5));
        assertEquals("patched", PatchTarget.greet());

        // withdrawn again, so the next test starts unpatched
        server.withdraw("6");
        // Seven reports: the five so far plus the uninstall pair.
        fetchAndInstall(upgraded, 7);
        assertEquals("original", PatchTarget.greet());
    }
}
