package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.landaren.combo.language.MultiLangManager;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.account.QRLoginStandIn;
import com.landaren.standin.account.StandInAccounts;
import com.landaren.standin.camera.CameraFeed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.function.BooleanSupplier;

/** login_scan_code: the logged-in player scans another device's QR code, then confirms or cancels that login. */
@RunWith(GameHostRunner.class)
public class ScanCodeJobTest {

    @After
    public void tearDown() {
        System.clearProperty(CameraFeed.IMAGE_SETTING);
    }

    @Test
    public void passportCodeConfirmedLogsInTheOtherDeviceComboCodeCancelledOtherCodesRefused() throws Exception {
        logIn();

        // a passport code: scanned, the confirm screen names the app, confirming logs player1 in there
        String passport = QRLoginStandIn.newPassportCode(4, "PC Game");
        scan(passport, 1);
        await(() -> showing(text("combo_ensure_login_tips_new").replace("%s", "PC Game")));
        GameHost.click(text("combo_ensure_login"));
        QRLoginStandIn.Ticket ticket = QRLoginStandIn.ticketOf(passport);
        await(() -> "Confirmed".equals(ticket.state));
        assertEquals("mid100001", StandInAccounts.session(ticket.session).mid);
        assertEquals("from-game", ticket.ext);

        // a combo code goes to the combo server first, which hands over its passport code; cancel
        String combo = QRLoginStandIn.newComboCode(4, "PC Game");
        int from = GameHost.servers().requests().size();
        scan(combo, 2);
        await(() -> showing(text("combo_ensure_login_tips_new").replace("%s", "PC Game")));
        GameHost.click(text("cancel"));
        QRLoginStandIn.Ticket comboTicket = QRLoginStandIn.ticketOf(combo);
        await(() -> "Canceled".equals(comboTicket.state));
        assertTrue(GameHost.servers().requests().subList(from, GameHost.servers().requests().size()).stream()
                .anyMatch(r -> r.path.endsWith(".example/scan")));

        // a code that is no login code; then, the scanner still open, the used passport code: the
        // server refuses its ticket and the scanner shows it expired
        scan("https://shop.example/item/42", 3);
        await(() -> showing(text("combo_invalid_qrcode")));
        GameHost.cameraSees(passport);
        GameHost.click(text("combo_platform_ensure"));
        await(() -> showing(text("combo_expired_qrcode")));
    }

    private static void logIn() throws Exception {
        GameHost.openGame();
        GameHost.invoke("all_set_env", "2", -1);
        GameHost.invoke("login_init", "", 100);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 101);
        GameHost.typeInto("账号 / 手机号 / 邮箱", "player1");
        GameHost.typeInto("密码", "secret1");
        GameHost.click("登录");
        JSONObject login = new JSONObject(new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 10000)).getString("data"));
        assertEquals(0, login.getInt("ret"));
    }

    /** The camera sees the code; the game opens the scanner. */
    private static void scan(String code, int index) throws Exception {
        GameHost.cameraSees(code);
        GameHost.invoke("login_scan_code", "from-game", index);
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; on screen: " + texts());
            }
            GameHost.passTime(200);
        }
    }

    private static boolean showing(String text) {
        return texts().contains("[" + text + "]");
    }

    private static String texts() {
        StringBuilder all = new StringBuilder();
        for (View window : GameHost.windows()) {
            collect(window, all);
        }
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView && view.isShown()) {
            all.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }

    /** The SDK's text for key, in the language it loaded with its first text (en overseas, zh-cn in China). */
    private static String text(String key) {
        return MultiLangManager.INSTANCE.getString(key);
    }
}
