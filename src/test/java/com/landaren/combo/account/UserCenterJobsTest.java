/*
 * Tests the account pages a logged-in game opens in the login module: the user center, binding a
 * phone, email or real name, the personal-info dialog, and a guest's phone binding. Each test logs
 * in through logIn, which uses invoke indices 1 and 2, so every later call starts at 3. A test
 * then reads the loaded page URL, drives the page's server calls through fetch, and imitates the
 * page's script with pageCall postMessage. It checks both the account records kept by
 * StandInAccounts and what the game receives. reply finds the answer to one call by its index, and
 * awaitMessage takes the first message of a given name after a start offset.
 */
package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.landaren.combo.language.MultiLangManager;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.account.StandInAccounts;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/**
 * The user center and the binding pages (module "login"): the passport's web pages in Porte's web
 * screen (PorteWebActivity, which the custom module that Porte starts opens), and what the game
 * hears back.
 */
@RunWith(GameHostRunner.class)
public class UserCenterJobsTest {

    /**
     * Base URL that fetch appends an API name to before sending a body through GameHost.pageFetch.
     */
    private static final String PLATFORM_API = "https://user.account-sdk.example/login-platform/api/";

    @Test
    public void userCenterOpensForTheLoggedAccountClosingAnswersAndASwitchLogsOut() throws Exception {
        logIn("player1", "secret1");

        int from = GameHost.received().size();
        GameHost.invoke("login_open_user_center", "", 3);
        // pageUrl reads the last URL loaded by the topmost web view, so it has to run after the
        // open call has shown the page.
        Uri page = Uri.parse(pageUrl());
        assertEquals("user.account-sdk.example", page.getHost());
        assertEquals("2", page.getQueryParameter("uc_type"));
        GameHost.savePng(new File("target/screens/user-center.png"));
        // the player taps the page's close button
        pageScreen(GameHost.windows().get(GameHost.windows().size() - 1)).getIvClose().performClick();
        // Lets the host run so the close is handled and its reply reaches the game before the
        // check.
        GameHost.passTime(1000);
        // The reply to call 3 carries the close as msg "user_close".
        assertEquals("user_close", new JSONObject(reply(from, 3).getString("data")).getString("msg"));

        // the CN login SDK has no customer service or forum, and closing its user center is up to the page
        from = GameHost.received().size();
        GameHost.invoke("login_close_user_center", "", 4);
        GameHost.invoke("login_open_customer_service", "", 5);
        GameHost.invoke("login_open_forum", "", 6);
        // None of the three calls answers within 300 ms.
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 300));

        GameHost.invoke("login_open_user_center", "", 7);
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
                "{\"type\":\"resultCallback\",\"data\":{\"type\":\"uc\",\"retcode\":\"0\",\"scene\":\"switch_account\"}}");
        // The switch_account scene makes the game receive a logout notification and also answers
        // call 7 with that scene name.
        JSONObject logout = new JSONObject(GameHost.awaitMessage("OnNotificationCallback", from, 3000));
        assertEquals("logout", logout.getString("event"));
        assertEquals("switch_account", new JSONObject(reply(from, 7).getString("data")).getString("msg"));
    }

    @Test
    public void aPasswordChangeOrALostTokenWithoutResponseDataStillAnswersTheGame() throws Exception {
        logIn("player1", "secret1");

        int from = GameHost.received().size();
        GameHost.invoke("login_open_user_center", "", 3);
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
                "{\"type\":\"resultCallback\",\"data\":{\"type\":\"uc\",\"retcode\":\"0\",\"scene\":\"change_password\"}}");
        // The change_password scene is answered as msg "change_pwd".
        assertEquals("change_pwd", new JSONObject(reply(from, 3).getString("data")).getString("msg"));

        GameHost.invoke("login_open_user_center", "", 4);
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
                "{\"type\":\"resultCallback\",\"data\":{\"type\":\"uc\",\"retcode\":\"0\",\"scene\":\"token_invalid\"}}");
        // The token_invalid scene answers the open call with ret -20002.
        assertEquals(-20002, new JSONObject(reply(from, 4).getString("data")).getInt("ret"));
        // m[2] is a message's body. This checks that a logout notification was also sent after
        // from.
        assertTrue(GameHost.received().subList(from, GameHost.received().size()).stream().anyMatch(m -> m[2].contains("\"event\":\"logout\"")));
    }

    @Test
    public void bindMobileWritesTheUserTableAfterThePassportsChecksAndTellsTheGame() throws Exception {
        // player3 is the account whose record is read by aid 100003 below.
        logIn("player3", "secret3");

        int from = GameHost.received().size();
        GameHost.invoke("login_bind_mobile", "", 3);
        Uri page = Uri.parse(pageUrl());
        assertEquals("/bind/mobile", page.getFragment());
        GameHost.savePng(new File("target/screens/bind-mobile.png"));

        // the page's script: a phone of another account is refused, then a wrong code, then the right one
        assertEquals(-14, fetch("bindMobile", "{\"area_code\":\"+86\",\"mobile\":\"13800000001\",\"captcha\":\"1\"}"));
        assertEquals(0, fetch("sendCaptcha", "{\"area_code\":\"+86\",\"mobile\":\"13800000003\"}"));
        String code = StandInAccounts.lastCaptcha("+86", "13800000003");
        // Picks a six-digit code that is sure to differ from the real one: 111111 if the real one
        // is 000000, otherwise 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(-15, fetch("bindMobile", "{\"area_code\":\"+86\",\"mobile\":\"13800000003\",\"captcha\":\"" + wrong + "\"}"));
        // A failed bind leaves the account's mobile unset.
        assertEquals("", StandInAccounts.byAid("100003").mobile);
        assertEquals(0, fetch("bindMobile", "{\"area_code\":\"+86\",\"mobile\":\"13800000003\",\"captcha\":\"" + code + "\"}"));
        assertEquals("13800000003", StandInAccounts.byAid("100003").mobile);

        // Imitates the page telling the SDK the bind succeeded. The game then gets a push naming
        // the account id, and an invoke reply.
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
                "{\"type\":\"resultCallback\",\"data\":{\"type\":\"bind_mobile\",\"retcode\":\"0\",\"message\":\"OK\"}}");
        JSONObject push = new JSONObject(GameHost.awaitMessage("OnNotificationCallback", from, 3000));
        assertEquals("bind_mobile_account", push.getString("event"));
        assertEquals("100003", push.getString("param"));
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 3000));
    }

    @Test
    public void bindEmailThenVerifyEmailCheckTheCodeSentToTheAddress() throws Exception {
        logIn("player3", "secret3");

        int from = GameHost.received().size();
        GameHost.invoke("login_bind_email", "", 3);
        assertEquals("/bind/email", Uri.parse(pageUrl()).getFragment());
        // -16 is returned for an address without @.
        assertEquals(-16, fetch("bindEmail", "{\"email\":\"no-at-sign\",\"captcha\":\"1\"}"));
        // player1's address belongs to another account and is refused with -17.
        assertEquals(-17, fetch("bindEmail", "{\"email\":\"player1@mail.example\",\"captcha\":\"1\"}"));
        assertEquals(0, fetch("sendCaptcha", "{\"email\":\"p3@mail.example\"}"));
        // Email codes are looked up under the key "email" together with the address.
        assertEquals(0, fetch("bindEmail", "{\"email\":\"p3@mail.example\",\"captcha\":\"" + StandInAccounts.lastCaptcha("email", "p3@mail.example") + "\"}"));
        assertEquals("p3@mail.example", StandInAccounts.byAid("100003").email);
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
                "{\"type\":\"resultCallback\",\"data\":{\"type\":\"bind_email\",\"retcode\":\"0\",\"message\":\"OK\"}}");
        assertEquals(0, new JSONObject(reply(from, 3).getString("data")).getInt("ret"));

        // the player closes the verify page before it is done: the game gets null
        GameHost.invoke("login_verify_email", "", 4);
        assertEquals("/verify/email", Uri.parse(pageUrl()).getFragment());
        assertEquals(-15, fetch("verifyEmail", "{\"captcha\":\"1\"}"));
        pageScreen(GameHost.windows().get(GameHost.windows().size() - 1)).getIvClose().performClick();
        GameHost.passTime(1000);
        // A page closed before it finishes answers the call with an empty data string.
        assertEquals("", reply(from, 4).getString("data"));
    }

    @Test
    public void bindRealNameChecksTheIdentityNumberAndTellsTheGame() throws Exception {
        logIn("player3", "secret3");

        int from = GameHost.received().size();
        GameHost.invoke("login_bind_real_name", "", 3);
        assertEquals("/realname", Uri.parse(pageUrl()).getFragment());
        // This identity number differs from the accepted one only in its last character, and is
        // refused with -21.
        assertEquals(-21, fetch("bindRealname", "{\"realname\":\"张三\",\"identity_card\":\"110105194912310021\"}"));
        // A valid identity number with the name "x" is refused with -20.
        assertEquals(-20, fetch("bindRealname", "{\"realname\":\"x\",\"identity_card\":\"11010519491231002X\"}"));
        assertEquals(0, fetch("bindRealname", "{\"realname\":\"张三\",\"identity_card\":\"11010519491231002X\"}"));
        // A successful bind sets the realName flag on the account.
        assertTrue(StandInAccounts.byAid("100003").realName);
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
                "{\"type\":\"resultCallback\",\"data\":{\"type\":\"bind_realname\",\"retcode\":\"0\",\"message\":\"OK\"}}");
        JSONObject push = new JSONObject(GameHost.awaitMessage("OnNotificationCallback", from, 3000));
        assertEquals("real_name_account", push.getString("event"));
        assertEquals("100003", push.getString("param"));
        assertEquals(0, new JSONObject(reply(from, 3).getString("data")).getInt("ret"));
    }

    @Test
    public void personalInfoListOpensInTheWebDialogAndItsCloseReachesTheGame() throws Exception {
        logIn("player1", "secret1");

        int from = GameHost.received().size();
        GameHost.invoke("login_open_personal_info", "", 3);
        Uri page = Uri.parse(pageUrl());
        // The personal-info page opens in the web dialog, with channel_id 1.
        assertTrue(page.getPath().endsWith("/personal-info/index.html"));
        assertEquals("1", page.getQueryParameter("channel_id"));
        GameHost.savePng(new File("target/screens/personal-info.png"));
        // the player taps the dialog's close button
        closeButton(GameHost.windows().get(GameHost.windows().size() - 1)).performClick();
        GameHost.passTime(1000);
        JSONObject closed = new JSONObject(GameHost.awaitMessage("OnNotificationCallback", from, 3000));
        // The close reaches the game as a notification, not as an invoke reply.
        assertEquals("uniwebview", closed.getString("event"));
        assertEquals("uniwebview://close", closed.getString("param"));
    }

    @Test
    public void guestBindsAPhoneThatBecomesHisAccountAndTheGameGetsIt() throws Exception {
        // Logs in by hand instead of with logIn, to pick environment 0 and take the guest button.
        GameHost.openGame();
        GameHost.invoke("all_set_env", "0", -1); // a CN game
        GameHost.invoke("login_init", "", 1);
        // Searching from offset 0 is enough here, because the init reply is the first reply the
        // game receives.
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.click("游客登录");
        acceptAgreementIfShown();
        // The login reply's inner data object flags the account as a guest.
        assertTrue(new JSONObject(reply(from, 2).getString("data")).getJSONObject("data").getBoolean("guest"));

        GameHost.invoke("login_bind", "", 3);
        // Starting the bind first tells the game through a guest_bind_uid notification.
        assertEquals("guest_bind_uid", new JSONObject(GameHost.awaitMessage("OnNotificationCallback", from, 3000)).getString("event"));
        GameHost.savePng(new File("target/screens/guest-bind.png"));
        // a phone that has an account is refused, then a wrong code
        GameHost.typeInto("bind_phone", "13800000001");
        GameHost.click("获取验证码");
        GameHost.typeInto("bind_code", StandInAccounts.lastCaptcha("+86", "13800000001"));
        GameHost.click("绑定");
        GameHost.passTime(500);
        // The bind panel shows the server's message with the code in brackets. -14 means this
        // phone already has an account.
        assertEquals("该手机号已注册 (-14)", messageText());
        GameHost.typeInto("bind_phone", "13800000077");
        GameHost.click("获取验证码");
        // Gives the code request time to reach the server before its code is read.
        GameHost.passTime(500);
        String code = StandInAccounts.lastCaptcha("+86", "13800000077");
        GameHost.typeInto("bind_code", code.equals("000000") ? "111111" : "000000");
        GameHost.click("绑定");
        GameHost.passTime(500);
        assertEquals("验证码错误 (-15)", messageText());
        // A wrong code creates no account for the phone.
        assertNull(StandInAccounts.byMobile("+86", "13800000077"));

        GameHost.typeInto("bind_code", code);
        GameHost.click("绑定");
        JSONObject bound = new JSONObject(reply(from, 3).getString("data"));
        assertEquals(0, bound.getInt("ret"));
        assertEquals("miHoYo sdk guest bind phone success.", bound.getString("msg"));
        // The right code turns the phone into an account.
        assertNotNull(StandInAccounts.byMobile("+86", "13800000077"));
    }

    private static String messageText() {
        // Scans the windows from the topmost down, so the newest bind panel wins.
        for (int i = GameHost.windows().size() - 1; i >= 0; i--) {
            View found = GameHost.windows().get(i).findViewWithTag("bind_message");
            if (found != null) {
                return ((android.widget.TextView) found).getText().toString();
            }
        }
        // Fails the test if no window has a view tagged bind_message.
        throw new AssertionError("no bind panel on screen");
    }

    private static void logIn(String account, String password) throws Exception {
        GameHost.openGame();
        GameHost.invoke("login_init", "", 1);
        // From offset 0, the first reply is the one to login_init.
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        // The offset is taken before login_login, so the login reply found later cannot be the
        // init reply.
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        // The fields and the button are found by their Chinese labels.
        GameHost.typeInto("账号 / 手机号 / 邮箱", account);
        GameHost.typeInto("密码", password);
        GameHost.click("登录");
        acceptAgreementIfShown();
        assertEquals(0, new JSONObject(new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 10000)).getString("data")).getInt("ret"));
    }

    /** A player's first login shows the user agreement (a CN game): he accepts. */
    private static void acceptAgreementIfShown() {
        // The accept label is read from MultiLangManager, so it matches the language the screen is
        // in.
        String accept = MultiLangManager.INSTANCE.getString("accept");
        // Clicks only when the button is shown, so later logins of the same player pass straight
        // through.
        if (GameHost.shows(accept)) {
            GameHost.click(accept);
        }
    }

    private static JSONObject reply(int from, int index) throws Exception {
        // Polls for up to five seconds of wall-clock time. Each pass scans every message since
        // from, so a reply that arrived out of order is still found.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            for (String[] message : GameHost.received().subList(from, GameHost.received().size())) {
                // message[1] is the message name and message[2] its JSON body. Only an invoke
                // reply whose index matches is returned.
                if (message[1].equals("OnGetInvokeResponse") && new JSONObject(message[2]).getInt("index") == index) {
                    return new JSONObject(message[2]);
                }
            }
            // Advances the host's clock between scans so pending work can post replies.
            GameHost.passTime(100);
        }
        throw new AssertionError("no reply to call " + index);
    }

    private static int fetch(String api, String body) throws Exception {
        // Returns the platform's retcode. 0 means success, and the tests check the error codes
        // directly.
        return new JSONObject(GameHost.pageFetch(PLATFORM_API + api, body)).getInt("retcode");
    }

    private static String pageUrl() {
        // Looks for the newest window that holds a web view, from the top of the window list down.
        for (int i = GameHost.windows().size() - 1; i >= 0; i--) {
            WebView web = webView(GameHost.windows().get(i));
            if (web != null) {
                // Reads the last URL the web view loaded, recorded by Robolectric's shadow.
                return shadowOf(web).getLastLoadedUrl();
            }
        }
        throw new AssertionError("no web page on screen");
    }

    private static View closeButton(View view) {
        // Depth-first search. The first image view that has a click listener is taken as the close
        // button.
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = closeButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // null tells the caller in the recursion to keep searching the next sibling.
        return null;
    }

    private static BaseContentWebView pageScreen(View view) {
        // Same depth-first search as closeButton, here for the SDK's web screen view, which
        // exposes getIvClose.
        if (view instanceof BaseContentWebView) {
            return (BaseContentWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BaseContentWebView found = pageScreen(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        // Same depth-first search, here for any WebView.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
