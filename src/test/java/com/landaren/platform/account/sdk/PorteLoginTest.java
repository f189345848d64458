/*
 * Logs in through Porte against the passport server's user table and checks the callback results,
 * the current account and the h5log record. Before each test, setUp resets the reporter's isStart
 * flag, opens the game, registers the common UI and calls Porte.setup, in that order. Every login
 * is asynchronous: Result and Captcha set done from their callbacks, and the static await polls
 * the main looper until done is set or 10 s pass. Failures fill code and message and success fills
 * account, so a null code means no failure or cancel.
 */
package com.landaren.platform.account.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.torvinor.module.platform.CommonUIManager;
import com.landaren.platform.account.sdk.bean.Account;
import com.landaren.platform.account.sdk.callback.ILoginCallback;
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback;
import com.landaren.platform.account.sdk.constant.LoginType;
import com.landaren.platform.h5log.sdk.H5LogFactory;
import com.landaren.platform.h5log.sdk.H5LogTopic;
import com.landaren.standin.account.StandInAccounts;
import com.landaren.standin.h5log.PlatformH5LogStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/**
 * Porte, the passport layer of the login: logins against the stand-in passport server's user table, reported by its h5log
 * reporter to the collector.
 */
@RunWith(GameHostRunner.class)
public class PorteLoginTest {

    /**
     * The activity opened in setUp; each Porte call gets it.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Porte's h5log reporter starts its send loop once a process: each test is a fresh start of it
        java.lang.reflect.Field started = H5LogFactory.getInstance("porte_login").getClass().getDeclaredField("isStart");
        // The field is private, so access is opened before writing it.
        started.setAccessible(true);
        // With the flag false, the next start runs the send loop again on this test's clock.
        started.setBoolean(H5LogFactory.getInstance("porte_login"), false);
        game = GameHost.openGame();
        // the game's init registers the common UI (its loading toast shows Porte's requests) before Porte starts
        CommonUIManager.INSTANCE.registerCommonUIEvents();
        Porte.INSTANCE.setup(game, new PorteConfig("1", PorteEnv.PRODUCT, "game_cn", "1.0.0",
                "", "", "device-1", "2", false));
    }

    @Test
    public void knownUserLogsInWithPasswordAndBecomesTheLoggedAccount() throws Exception {
        Result result = new Result();
        Porte.INSTANCE.login(game, "player1", "secret1", result);
        result.await();

        // If code is set, the server's message becomes the assertion's text.
        assertNull(result.message, result.code);
        // player1 is aid 100001; the SMS login for 13800000001 later reaches the same aid.
        assertEquals("100001", result.account.getAid());
        assertTrue(result.account.getTokenStr().startsWith("stoken_"));
        assertEquals(LoginType.PWD_LOGIN.getType(), result.account.getLoginType());
        // After success the account is kept as the current one.
        assertEquals("100001", Porte.INSTANCE.loginCurrentAccount().getAid());

        // the reporter sends every 10 s of the device's clock
        JSONObject logged = null;
        // Polls for up to 20 s of wall time while each round moves the device clock 1 s, so the 10
        // s send interval passes after about ten rounds.
        for (long end = System.currentTimeMillis() + 20000; logged == null && System.currentTimeMillis() < end; ) {
            for (JSONObject record : PlatformH5LogStandIn.records(H5LogTopic.H5LOG_ACCOUNT_SDK.getValue())) {
                // A match needs function password_login and the username as msg.
                if ("password_login".equals(record.optString("function")) && "player1".equals(record.optString("msg"))) {
                    logged = record;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertNotNull(logged);
        assertEquals("porte", logged.getString("module"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefusedByThePassport() {
        Result wrong = new Result();
        Porte.INSTANCE.login(game, "player1", "secret2", wrong);
        wrong.await();
        // A wrong password and empty fields both come back as -3208, without an account.
        assertEquals(Integer.valueOf(-3208), wrong.code);
        assertNull(wrong.account);

        Result empty = new Result();
        Porte.INSTANCE.login(game, "", "", empty);
        empty.await();
        assertEquals(Integer.valueOf(-3208), empty.code);
        // Neither refused login leaves a current account.
        assertNull(Porte.INSTANCE.loginCurrentAccount());
    }

    @Test
    public void smsCodeLogsInOnceAndAWrongCodeIsRefused() {
        Captcha captcha = new Captcha();
        Porte.INSTANCE.loginSendPhoneCaptcha(game, "+86", "13800000001", captcha);
        // Set by success, failure or cancel alike.
        await(() -> captcha.done);
        assertNull(captcha.message, captcha.code);
        // The code issued for this number, read from the server so the right one can be sent.
        String code = StandInAccounts.lastCaptcha("+86", "13800000001");
        assertNotNull(code);

        Result wrong = new Result();
        // The wrong code is whichever of 000000 and 111111 differs from the issued one, e.g.
        // issued 000000 gives 111111.
        Porte.INSTANCE.login(game, "+86", "13800000001", "000000".equals(code) ? "111111" : "000000", wrong);
        wrong.await();
        assertEquals(Integer.valueOf(-3205), wrong.code);

        Result right = new Result();
        Porte.INSTANCE.login(game, "+86", "13800000001", code, right);
        right.await();
        // The wrong code before it does not use up the issued one.
        assertNull(right.message, right.code);
        assertEquals("100001", right.account.getAid());
        assertEquals(LoginType.SMS_LOGIN.getType(), right.account.getLoginType());
    }

    @Test
    public void bbsAppWithATwoDigitMajorVersionIsNotRefusedForAuthLogin() {
        PackageInfo bbs = new PackageInfo();
        bbs.packageName = "com.mihoyo.hyperion";
        bbs.versionName = "10.0.0";
        shadowOf(game.getPackageManager()).installPackage(bbs);

        // Installed 10.0.0 against a minimum of 9.0.0: compared character by character "10" sorts
        // before "9", so 0 here needs the major parts compared as numbers.
        int code = Porte.INSTANCE.openMYSAuth(game, "auth-key", game.getPackageName(), "sign",
                "com.mihoyo.hyperion", "9.0.0");
        assertEquals("bbs app 10.0.0 refused for a minimum of 9.0.0", 0, code);
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper; an interrupt restores the flag and
     * polling goes on; still not done fails with "no answer".
     */
    private static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Records one login's outcome; onClose and onAuthLoginEnd leave done unset, so a login ending
     * only through them times out in await.
     */
    private static class Result implements ILoginCallback {
        boolean done;
        Account account;
        Integer code;
        String message;

        void await() {
            PorteLoginTest.await(() -> done);
        }

        @Override
        public void onSuccess(Account account) {
            this.account = account;
            done = true;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.message = msg;
            done = true;
        }

        @Override
        public void onCancel(int code) {
            // A cancel also fills code, so a null code rules out cancel too.
            this.code = code;
            done = true;
        }

        @Override
        public void onClose(int code) {
        }

        @Override
        public void onAuthLoginEnd(Account account) {
        }
    }

    /**
     * Any of the three outcomes sets done; only onFailed fills code and message.
     */
    private static class Captcha implements ISendCaptchaCallback {
        boolean done;
        Integer code;
        String message;

        @Override
        public void onSuccess(boolean isNew, int count) {
            done = true;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.message = msg;
            done = true;
        }

        @Override
        public void onCancel() {
            done = true;
        }
    }
}
