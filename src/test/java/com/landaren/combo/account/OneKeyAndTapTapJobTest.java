package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.function.Supplier;

/** login_login's one-key and TapTap logins, on a host with no SIM card and no TapTap app. */
@RunWith(GameHostRunner.class)
public class OneKeyAndTapTapJobTest {

    @Test
    public void withoutSimOrTapTapBothFailOnTheScreenAndClosingCancelsTheLogin() throws Exception {
        GameHost.openGame();
        GameHost.invoke("login_init", "", 1);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);

        // one-key: the carrier SDK starts, but with no SIM there is no number to log in with
        GameHost.click("本机号码一键登录");
        assertEquals("get phone info failed, sim count is 0 (-20063)", await(OneKeyAndTapTapJobTest::message));

        // TapTap: the TapTap app is not there
        GameHost.click("TapTap 登录");
        assertEquals("登录失败 (-22002)", await(OneKeyAndTapTapJobTest::message));
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 200));

        GameHost.click("关闭");
        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 5000));
        assertEquals(2, reply.getInt("index"));
        assertEquals(-102, new JSONObject(reply.getString("data")).getInt("ret"));
    }

    private static String await(Supplier<String> value) {
        long end = System.currentTimeMillis() + 15000;
        while (value.get().isEmpty() && System.currentTimeMillis() < end) {
            GameHost.passTime(200);
        }
        return value.get();
    }

    private static String message() {
        for (View window : GameHost.windows()) {
            View message = window.findViewWithTag("message");
            if (message != null) {
                return ((TextView) message).getText().toString();
            }
        }
        return "";
    }
}
