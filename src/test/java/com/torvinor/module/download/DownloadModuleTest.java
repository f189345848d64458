package com.torvinor.module.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.DownloadFileService;
import com.landaren.standin.StandInServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The download module from the game's calls: files fetched from the stand-in file server, the
 * state and finish messages the game receives, and the unfinished list.
 */
@RunWith(GameHostRunner.class)
public class DownloadModuleTest {
    /**
     * Target folder of every task; task names each file <identifier>.bin inside it, and the tests
     * read the finished files back from here.
     */
    private File dir;
    private String base;

    @Before
    public void setUp() {
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        // the downloader checks the free space of the target folder
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        base = GameHost.servers().base() + DownloadFileService.PREFIX + "/";
        GameHost.openGame();
    }

    /** Tasks a failed test left behind would show in the next test's unfinished list. */
    @After
    public void deleteLeftovers() {
        // Hands the unfinished list's own JSON array string straight over as the delete params, so
        // whatever identifiers are left, for example by a test that failed after a pause, are
        // removed; index 99 stays apart from the indices 1 to 4 the tests use.
        invoke("delete_download_tasks", unfinished(), 99);
    }

    private JSONObject task(String id, String name) throws Exception {
        // One element of the create_download_tasks array: the identifier, the file name resolved
        // against base, and a target path of <id>.bin; task("a", "a-300000.bin") fetches base +
        // a-300000.bin into files/a.bin.
        return new JSONObject().put("identifier", id).put("url", base + name)
                .put("path", new File(dir, id + ".bin").getPath());
    }

    private static void invoke(String function, String params, int index) {
        // Adds the download_ prefix so callers pass the bare function name; the index is handed on
        // unchanged as the call's index.
        GameHost.invoke("download_" + function, params, index);
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls for up to 30 seconds of wall time, letting the host settle between checks, then
        // asserts the condition once more, so a condition that turns true during the last settle
        // still passes.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            GameHost.settle(20, 50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The params of every notification the game received under event. */
    private static List<JSONObject> notified(String event) {
        List<JSONObject> out = new ArrayList<>();
        for (String[] m : GameHost.received()) {
            // Only notification callbacks count; m[1] is the message name and m[2] its JSON body.
            if (!"OnNotificationCallback".equals(m[1])) {
                continue;
            }
            try {
                JSONObject o = new JSONObject(m[2]);
                if (event.equals(o.optString("event"))) {
                    // param is itself a JSON string, which JSONTokener.nextValue parses to an
                    // object or an array; an array is wrapped under list so every entry of the
                    // result is a JSONObject.
                    Object param = new org.json.JSONTokener(o.getString("param")).nextValue();
                    out.add(param instanceof JSONObject ? (JSONObject) param : new JSONObject().put("list", param));
                }
            } catch (Exception e) {
                // A notification that does not parse fails the test here instead of being skipped.
                throw new AssertionError(e);
            }
        }
        return out;
    }

    /** The last state the game was told for the task identifier, or -1. */
    private static int state(String identifier) {
        // -1 means no state change has named this identifier yet; the loop keeps overwriting, so
        // the latest notification in arrival order wins.
        int state = -1;
        for (JSONObject s : notified("download_notify_download_state_change")) {
            if (identifier.equals(s.optString("identifier"))) {
                state = s.optInt("state");
            }
        }
        return state;
    }

    /** The Range headers of the requests for name that the file server got after the first skip. */
    private static List<String> ranges(String name, int skip) {
        List<String> out = new ArrayList<>();
        List<StandInServer.Request> all = GameHost.servers().requests();
        // skip is the request count taken before the step under test, so only requests made after
        // it are read; a skip larger than the log's size makes subList throw.
        for (StandInServer.Request r : all.subList(skip, all.size())) {
            if (r.path.endsWith("/" + name)) {
                // String.valueOf also turns a null header value into the text null, which the
                // caller's bytes pattern does not match.
                out.add(String.valueOf(r.headers.get("range")));
            }
        }
        return out;
    }

    private static String unfinished() {
        // Returns the list as the JSON array string the game would get, so tests compare it to
        // literals such as [] or ["p"].
        return GameHost.invokeReturn("download_get_unfinished_download_tasks", "");
    }

    @Test
    public void createDownloadsBothFilesAndTellsTheGame() throws Exception {
        JSONArray tasks = new JSONArray().put(task("a", "a-300000.bin")).put(task("b", "b-3000.bin"));
        invoke("create_download_tasks", tasks.toString(), 1);

        // Both finish messages are awaited before any file is read, since the files may still be
        // partly written until then.
        waitFor(() -> notified("download_notify_download_over").size() == 2);
        assertArrayEquals(DownloadFileService.content("a-300000.bin"), Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertArrayEquals(DownloadFileService.content("b-3000.bin"), Files.readAllBytes(new File(dir, "b.bin").toPath()));
        for (JSONObject over : notified("download_notify_download_over")) {
            assertEquals(1, over.getInt("state"));
            // totalFileSize must equal the length of the file on disk for the identifier the
            // message names.
            assertEquals(new File(dir, over.getString("identifier") + ".bin").length(), over.getLong("totalFileSize"));
        }
        assertTrue(notified("download_notify_download_state_change").stream().anyMatch(s -> "a".equals(s.optString("identifier"))));
        // Finished tasks leave the unfinished list empty.
        assertEquals("[]", unfinished());
    }

    @Test
    public void taskWithoutUrlFails() throws Exception {
        // An empty url; the state change is read right after the invoke without waitFor, so the
        // failure must be notified within that call.
        JSONObject task = new JSONObject().put("identifier", "nourl").put("url", "").put("path", new File(dir, "x.bin").getPath());
        invoke("create_download_tasks", new JSONArray().put(task).toString(), 1);
        JSONObject state = notified("download_notify_download_state_change").get(0);
        assertEquals("nourl", state.getString("identifier"));
        assertEquals(0, state.getInt("state"));
        assertEquals(-1, state.getInt("errorCode"));
    }

    @Test
    public void pausedTaskIsLeftUnfinishedAndRestartsWhereItStopped() throws Exception {
        // about two seconds at the file server's pace
        invoke("create_download_tasks", new JSONArray().put(task("p", "p-20000000.bin")).toString(), 1);
        // Waits for state 4, then sleeps 300 ms so part of the file is on disk before the pause;
        // the range check after the restart depends on those bytes.
        waitFor(() -> state("p") == 4);
        Thread.sleep(300);
        invoke("pause_download_tasks", "[\"p\"]", 2);
        waitFor(() -> state("p") == 2);
        // A paused task stays in the unfinished list.
        assertEquals("[\"p\"]", unfinished());
        // Request count before the restart, passed to ranges as skip so only the restart's
        // requests are summed.
        int before = GameHost.servers().requests().size();

        invoke("restart_download_tasks", "[\"p\"]", 3);
        waitFor(() -> notified("download_notify_download_over").size() == 1);
        assertArrayEquals(DownloadFileService.content("p-20000000.bin"), Files.readAllBytes(new File(dir, "p.bin").toPath()));
        // after the downloader's size probe (bytes=0-), its parts ask only for what they lack
        long asked = 0;
        for (String range : ranges("p-20000000.bin", before)) {
            Matcher part = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
            // Adds end - start + 1 for each bytes=start-end header; the open probe bytes=0- and a
            // missing header fail the match and add 0, so bytes=0-999 plus bytes=5000-5999 gives
            // 2000.
            asked += part.matches() ? Long.parseLong(part.group(2)) - Long.parseLong(part.group(1)) + 1 : 0;
        }
        // More than zero shows the restart fetched the rest, and fewer than 20000000 shows it did
        // not ask for every byte again.
        assertTrue(String.valueOf(asked), asked > 0 && asked < 20000000);
        assertEquals("[]", unfinished());
    }

    @Test
    public void pauseAllThenDeleteOneThenRestartAll() throws Exception {
        JSONArray tasks = new JSONArray().put(task("q", "q-20000000.bin")).put(task("r", "r-20000000.bin"));
        invoke("create_download_tasks", tasks.toString(), 1);
        // Both tasks must have reached state 4 before pause_all, or one could finish or not yet be
        // paused.
        waitFor(() -> state("q") == 4 && state("r") == 4);
        invoke("pause_all_download_task", "", 2);
        waitFor(() -> state("q") == 2 && state("r") == 2);
        String left = unfinished();
        // Only membership is checked, since the order of the list is not fixed here.
        assertTrue(left, left.contains("\"q\"") && left.contains("\"r\""));

        invoke("delete_download_tasks", "[\"q\"]", 3);
        // The delete is awaited through the list, which must shrink to just r.
        waitFor(() -> "[\"r\"]".equals(unfinished()));
        // Deleting a task also removes its partial file.
        assertTrue(!new File(dir, "q.bin").exists());

        invoke("restart_all_download_task", "", 4);
        // A single finish message shows that restart_all brought back only r, not the deleted q.
        waitFor(() -> notified("download_notify_download_over").size() == 1);
        assertArrayEquals(DownloadFileService.content("r-20000000.bin"), Files.readAllBytes(new File(dir, "r.bin").toPath()));
        assertEquals("[]", unfinished());
    }
}
