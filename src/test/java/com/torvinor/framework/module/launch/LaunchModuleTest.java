/*
 * Calls the launch module's jobs through GameHost and JobCalls and checks what the player or the
 * system would see. That covers invokeReturn answers, OnGetInvokeResponse replies sent back to the
 * game, notifications on the shadow NotificationManager and views in the host's windows. It also
 * covers permission requests on the shadow activity, intents sent to other apps and requests
 * recorded by StandInServer. Each test opens its own game first. The private helpers walk the view
 * trees: onScreen(Class) and find return the first shown view of a type; shows and
 * onScreen(String) look for a TextView with exactly the given text; reply polls the received
 * messages for the reply with a given index.
 */
package com.torvinor.framework.module.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.views.TipsLayout;
import com.landaren.combo.views.TwoButtonDialogView;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.torvinor.framework.module.JobCalls;

import com.landaren.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The launch module's jobs, called as the game calls them. */
@RunWith(GameHostRunner.class)
public class LaunchModuleTest {

    @Test
    public void diskFreeSpaceIsTheFreeBytesOfExternalStorage() {
        GameHost.openGame();
        // The answer is a decimal count of bytes, parsed as a long.
        long reported = Long.parseLong(GameHost.invokeReturn("launch_get_disk_free_space", ""));
        // Read after the SDK's answer, so the comparison below allows for other processes writing
        // in between.
        long now = Environment.getExternalStorageDirectory().getFreeSpace();
        assertTrue(reported > 0);
        // the disk is shared with other processes: the two reads may differ a little
        assertTrue(Math.abs(now - reported) < 256L * 1024 * 1024);
    }

    @Test
    public void permissionIsOpenOnlyOnceGranted() {
        Activity game = GameHost.openGame();
        // Nothing has been granted yet, so the camera is answered "false"; granting it on the
        // shadow application flips the same query to "true".
        assertEquals("false", GameHost.invokeReturn("launch_is_permission_open", "android.permission.CAMERA"));
        shadowOf(game.getApplication()).grantPermissions("android.permission.CAMERA");
        assertEquals("true", GameHost.invokeReturn("launch_is_permission_open", "android.permission.CAMERA"));
        // no permission named: nothing to ask for
        assertEquals("true", GameHost.invokeReturn("launch_is_permission_open", ""));
    }

    @Test
    public void notificationIsShownWithTheGivenIdAndTextThenDeleted() {
        Activity game = GameHost.openGame();
        // JobCalls is used so that, when the login module is absent, the login tracer is patched
        // out before the call runs.
        JobCalls.invoke("launch_show_notification", "{\"id\":7,\"title\":\"Daily\",\"content\":\"Energy is full\"}", -1);

        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The JSON id 7 becomes the notification's id, which is how the shadow manager finds it.
        Notification shown = shadowOf(manager).getNotification(7);
        assertNotNull(shown);
        assertEquals("Daily", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Deletion takes the bare id as its params, not a JSON object.
        JobCalls.invoke("launch_del_notification", "7", -1);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void badNotificationParamsShowNothing() {
        Activity game = GameHost.openGame();
        JobCalls.invoke("launch_show_notification", "not json", -1);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Params that do not parse as JSON post no notification at all: the manager holds 0.
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Searches the host's windows in order and returns the first shown view of the type, or null
     * if no window has one.
     */
    private static View onScreen(Class<?> type) {
        for (View window : GameHost.windows()) {
            View found = find(window, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        // A view matches only if it has the type and isShown, which needs it and every ancestor
        // visible. Otherwise groups are searched depth first, children in index order.
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Exact whole-text match on any TextView, buttons included, without checking visibility;
        // groups are searched recursively.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void notificationSettingAsksWithTipsThenOffersTheSettingsAfterADenial() {
        Activity game = GameHost.openGame();
        JobCalls.invoke("launch_open_notification_setting", "", -1);

        // Android 13+: the permission is asked for, with the reason shown on top of the game
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // The reason tips are shown as a TipsLayout on top of the game while the system request is
        // pending.
        View tips = onScreen(TipsLayout.class);
        assertNotNull(tips);
        // Checking the translated text and the absence of the raw key shows the tips went through
        // MultiLangManager's table.
        assertTrue(shows(tips, MultiLangManager.INSTANCE.getString("reason_for_open_notification")));
        assertFalse("the SDK's table holds the tips", shows(tips, "reason_for_open_notification"));

        // denied for good: the go-to-settings dialog
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode,
                new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{-1});
        // Lets the denial's result be handled so that the dialog is on screen before it is looked
        // for.
        GameHost.settle();
        View dialog = onScreen(TwoButtonDialogView.class);
        assertNotNull(dialog);
        assertTrue(shows(dialog, MultiLangManager.INSTANCE.getString("go_to_setting_notification_tips")));

        // cancel: both go away
        GameHost.click(MultiLangManager.INSTANCE.getString("file_upload_setting_cancel"));
        // One cancel click closes both the dialog and the tips.
        assertNull(onScreen(TwoButtonDialogView.class));
        assertNull(onScreen(TipsLayout.class));
    }

    /** The data of the game's reply to call {@code index}, waiting for it. */
    private static String reply(int index) throws Exception {
        // Waits for at most 5 s, settling between scans.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (String[] message : GameHost.received()) {
                // Each message is an array whose element 1 is the message name and element 2 a
                // JSON body. The -99 default keeps bodies without an index from matching. Every
                // message is scanned from the start, so each test uses indexes not used before in
                // it.
                if (message[1].equals("OnGetInvokeResponse") && new JSONObject(message[2]).optInt("index", -99) == index) {
                    return new JSONObject(message[2]).getString("data");
                }
            }
            GameHost.settle(50, 100);
        }
        // Reports how many messages did arrive, to tell "no reply" from "reply with another
        // index".
        throw new AssertionError("no reply to " + index + ": " + GameHost.received().size() + " messages");
    }

    private static boolean onScreen(String text) {
        for (View window : GameHost.windows()) {
            // Only windows that are themselves shown count, so a closed dialog's text is not
            // found.
            if (window.isShown() && shows(window, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void agreementRefusedAfterTheConfirmIsAnsweredMinusOne() throws Exception {
        GameHost.openGame();
        // Index 3 is what reply(3) waits for below.
        GameHost.invoke("launch_show_user_agreement", "", 3);
        assertTrue(onScreen(MultiLangManager.INSTANCE.getString("user_agreement_title")));

        // refusing asks to confirm (ConfirmActivity), exit confirms the refusal
        GameHost.click(MultiLangManager.INSTANCE.getString("refuse"));
        assertTrue(onScreen(MultiLangManager.INSTANCE.getString("user_agreement_refuse_tips")));
        GameHost.click(MultiLangManager.INSTANCE.getString("exit"));

        // The refusal reply only comes after the confirm screen's exit, with ret -1 and that exact
        // message.
        JSONObject data = new JSONObject(reply(3));
        assertEquals(-1, data.getInt("ret"));
        assertEquals("refuse user agreement", data.getString("msg"));
    }

    @Test
    public void agreementWithParametersIsShownForTheirEnvAndAcceptedWithZero() throws Exception {
        GameHost.openGame();
        // env and language are required: without them the agreement is skipped (1)
        GameHost.invoke("launch_show_user_agreement_with_parameters", "{\"env\":\"0\"}", 4);
        assertEquals(1, new JSONObject(reply(4)).getInt("ret"));

        // With env, language and game_biz all given, the agreement is shown, and one accept click
        // answers it.
        GameHost.invoke("launch_show_user_agreement_with_parameters", "{\"env\":\"0\",\"language\":\"en\",\"game_biz\":\"game_cn\"}", 5);
        GameHost.click(MultiLangManager.INSTANCE.getString("accept"));
        JSONObject data = new JSONObject(reply(5));
        assertEquals(0, data.getInt("ret"));
        assertEquals("agree user agreement", data.getString("msg"));
    }

    @Test
    public void autoTestSkipsTheAgreement() throws Exception {
        GameHost.openGame();
        // While auto test is on, the agreement is answered 1 without being shown.
        GameHost.invoke("launch_enable_auto_test", "true", -1);
        GameHost.invoke("launch_show_user_agreement", "", 6);
        JSONObject data = new JSONObject(reply(6));
        assertEquals(1, data.getInt("ret"));
        assertFalse(onScreen(MultiLangManager.INSTANCE.getString("user_agreement_title")));

        // Switching auto test off shows the agreement again for the next call.
        GameHost.invoke("launch_enable_auto_test", "false", -1);
        GameHost.invoke("launch_show_user_agreement", "", 7);
        assertTrue(onScreen(MultiLangManager.INSTANCE.getString("user_agreement_title")));
    }

    @Test
    public void allAutoTestMocksTheNamedCallsAndTheModulesNotIgnoredUntilSwitchedOff() throws Exception {
        GameHost.openGame();
        String channel = GameHost.invokeReturn("info_get_channel_id", "");
        // Functions listed under mock_function return their response; modules not in ignore_module
        // get a default mock; launch is ignored here.
        GameHost.invoke("launch_enable_all_auto_test",
                "{\"ignore_module\":[\"launch\"],\"mock_function\":[{\"method\":\"info_get_channel_id\",\"response\":\"42\"}]}", -1);
        // The channel query now returns the mocked "42" instead of the real id read first.
        assertEquals("42", GameHost.invokeReturn("info_get_channel_id", ""));
        // a module not ignored answers the default mock; an ignored one runs
        GameHost.invoke("report_report_event", "{}", 8);
        // The report module is not ignored, so its call is answered by the default mock with ret
        // 0, not run.
        assertEquals(0, new JSONObject(reply(8)).getInt("ret"));
        // Launch is ignored, so this query runs for real; with no permission named it answers
        // "true".
        assertEquals("true", GameHost.invokeReturn("launch_is_permission_open", ""));

        // Empty params switch all-auto-test off, and the real channel id comes back.
        GameHost.invoke("launch_enable_all_auto_test", "", -1);
        assertEquals(channel, GameHost.invokeReturn("info_get_channel_id", ""));
    }

    @Test
    public void uiAutoTestMarksTheSdksRequests() {
        GameHost.openGame();
        GameHost.invoke("launch_enable_ui_auto_test", "true", -1);
        // Only requests made after this point are checked.
        int before = StandInServer.get().requests().size();
        GameHost.invoke("all_set_env", "0", -1);
        GameHost.settle(500, 5000);
        List<StandInServer.Request> after = StandInServer.get().requests();
        boolean configAsked = false;
        // every request of the SDK's API client (its common headers) is marked
        for (StandInServer.Request request : after.subList(before, after.size())) {
            // Only requests with the API client's combo version header are checked, because other
            // requests may not carry the auto-test mark.
            if (request.headers.containsKey("x-rpc-combo_version")) {
                assertEquals(request.path, "true", request.headers.get("x-rpc-auto_test"));
                configAsked |= request.path.endsWith("/comboConfig");
            }
        }
        // Requires that at least one marked config request was seen, so the loop above cannot pass
        // with nothing checked.
        assertTrue(configAsked);
    }

    @Test
    public void oaidSwitchedOffIsNotStartedWhenTheConfigArrives() {
        GameHost.openGame();
        GameHost.invoke("launch_enable_oaid", "false", -1);
        int before = StandInServer.get().requests().size();
        GameHost.invoke("all_set_env", "0", -1);
        // Waits up to 5 s for the config pull and anything it starts; no new request may reach
        // fetchOaidCert.
        GameHost.settle(1000, 5000);
        List<StandInServer.Request> after = StandInServer.get().requests();
        for (StandInServer.Request request : after.subList(before, after.size())) {
            assertFalse(request.path, request.path.contains("fetchOaidCert"));
        }
    }

    @Test
    public void permissionRequestIsAnsweredWithTheStateTheUserChose() throws Exception {
        Activity game = GameHost.openGame();
        GameHost.invoke("launch_request_permission", "android.permission.CAMERA", 9);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals("android.permission.CAMERA", asked.requestedPermissions[0]);
        // denied, and the system will not ask again: 2
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals("2", reply(9));

        shadowOf(game.getApplication()).grantPermissions("android.permission.CAMERA");
        GameHost.invoke("launch_request_permission", "android.permission.CAMERA", 10);
        // Once granted beforehand, the same request is answered "0".
        assertEquals("0", reply(10));
    }

    @Test
    public void multiPermissionIsOpenOnlyWhenAllAreGranted() throws Exception {
        Activity game = GameHost.openGame();
        String both = "[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]";
        shadowOf(game.getApplication()).grantPermissions("android.permission.CAMERA");
        // Only one of the two is granted, so the pair is not open.
        assertEquals("false", GameHost.invokeReturn("launch_is_multi_permission_open", both));
        // a lone name, not a JSON array: not answered granted
        assertEquals("false", GameHost.invokeReturn("launch_is_multi_permission_open", "android.permission.CAMERA"));

        GameHost.invoke("launch_request_multi_permission", both, 11);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // Only the permission still missing is requested; CAMERA, already granted, is left out.
        assertArrayEquals(new String[]{"android.permission.RECORD_AUDIO"}, asked.requestedPermissions);
        shadowOf(game.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // It is granted on the shadow before the result (0, PERMISSION_GRANTED) is sent, so the
        // later query sees both granted.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals("0", reply(11));
        assertEquals("true", GameHost.invokeReturn("launch_is_multi_permission_open", both));
    }

    @Test
    public void notificationIsOpenAsTheSystemSays() {
        Activity game = GameHost.openGame();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The answer follows the shadow manager's notifications-enabled flag in both directions.
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals("false", GameHost.invokeReturn("launch_is_notification_open", ""));
        shadowOf(manager).setNotificationsEnabled(true);
        assertEquals("true", GameHost.invokeReturn("launch_is_notification_open", ""));
    }

    @Test
    public void headsetPermissionWithoutAHeadsetModuleIsNotDeclared() throws Exception {
        GameHost.openGame();
        // Without a headset module the permission is reported as not open, and a request for it is
        // answered "3".
        assertEquals("false", GameHost.invokeReturn("launch_is_headset_bluetooth_permission_open", ""));
        GameHost.invoke("launch_request_headset_bluetooth_permission", "", 12);
        assertEquals("3", reply(12));
    }

    @Test
    public void forumLinksOpenTheForumAppAndOthersTheBrowser() {
        GameHost.openGame();
        GameHost.invoke("launch_open_url", "https://www.forum.example/article/123?x=1", -1);
        GameHost.invoke("launch_open_url", "https://www.example.com/page", -1);
        List<Intent> sent = GameHost.sentToOtherApps();
        // The last two intents, in send order, are the ones from the two calls above.
        Intent forum = sent.get(sent.size() - 2);
        assertEquals("forumapp://article/123", forum.getDataString());
        assertEquals("com.example.forumapp", forum.getPackage());
        Intent browser = sent.get(sent.size() - 1);
        // Any other link goes out unchanged as a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/page", browser.getDataString());
    }

    @Test
    public void consentBannerIsNotShownOutsideOverseas() throws Exception {
        GameHost.openGame();
        GameHost.invoke("launch_show_consent_banner", "{\"level\":\"1\"}", 13);
        JSONObject data = new JSONObject(reply(13));
        assertEquals(1, data.getInt("ret"));
        // Outside the overseas package the banner answers ret 1, and no field in the reply is
        // true.
        assertFalse(data.toString(), data.toString().contains("true"));
    }

    @Test
    public void consentBannerWithoutALevelIsNotShownOverseas() throws Exception {
        GameHost.openGame();
        GameHost.invoke("all_set_env", "2", -1);
        GameHost.invoke("launch_show_consent_banner", "{}", 14);
        JSONObject data = new JSONObject(reply(14));
        assertEquals(1, data.getInt("ret"));
        // Even on env 2, a call without a level answers ret 1 with shouldShowEdit false, and no
        // Accept button is shown.
        assertFalse(data.getJSONObject("data").getBoolean("shouldShowEdit"));
        assertFalse(onScreen("Accept"));
    }
}
