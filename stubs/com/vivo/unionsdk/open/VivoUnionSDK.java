// Stands in for the vivo union SDK (sign-in and billing of the vivo channel, not to be had): its open
// API as the vivo channel plugin (com.torvinor.forVivo.PluginImpl) calls it. Sign-in: login() shows a
// plain panel over the game's activity (account and password, views tagged "vivo_account",
// "vivo_password", "vivo_login", "vivo_cancel", "vivo_message") that checks the stand-in user table
// (StandInAccounts) and hands the registered account callback the player's open id and a session
// token, which the combo server stand-in verifies. Billing can't be had: a pay answers unpaid, unless
// a test's own call set paid (setPaid); paid orders not yet reported complete are what
// queryMissOrderResult hands the miss-order handler. exit() asks on a plain panel ("退出游戏" / "取消").
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.standin.account.StandInAccounts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class VivoUnionSDK {
    /** The pay result code of an order that was not paid. */
    public static final int RESULT_UNPAID = -2;

    private static final AtomicInteger TRANSACTIONS = new AtomicInteger(5000);

    private static boolean privacyAgreed;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;
    private static StandInAccounts.User player;
    private static String openId;
    private static VivoRoleInfo role;
    private static boolean paid;
    private static VivoPayInfo lastPay;
    // paid orders by transaction number, until the game reports them complete
    private static final Map<String, OrderResultInfo> UNREPORTED = new LinkedHashMap<>();

    private VivoUnionSDK() {
    }

    /** Whether a pay succeeds; only a test sets it. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The last pay the game asked for, or null. */
    public static VivoPayInfo lastPay() {
        return lastPay;
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (!privacyAgreed || accountCallback == null) {
            return;
        }
        FrameLayout root = new FrameLayout(activity);
        LinearLayout panel = panel(activity, "vivo 账号登录");
        EditText account = input(activity, "vivo_account", "vivo 账号");
        EditText password = input(activity, "vivo_password", "密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        TextView message = new TextView(activity);
        message.setTag("vivo_message");
        message.setTextColor(Color.RED);
        panel.addView(account);
        panel.addView(password);
        panel.addView(button(activity, "vivo_login", "登录", Color.rgb(65, 95, 255), v -> {
            StandInAccounts.User user = StandInAccounts.checkPassword(account.getText().toString(), password.getText().toString());
            if (user == null) {
                message.setText("账号或密码错误");
                return;
            }
            dismiss(root);
            player = user;
            openId = "vivo" + user.aid;
            accountCallback.onVivoAccountLogin(user.accountName, openId, StandInAccounts.openSession(user, "vivo"));
        }));
        panel.addView(message);
        panel.addView(button(activity, "vivo_cancel", "取消", Color.rgb(220, 38, 38), v -> {
            dismiss(root);
            accountCallback.onVivoAccountLoginCancel();
        }));
        show(activity, root, panel);
    }

    /** The logged-in player's real-name state; the stand-in's table has no birthdays, so a real-named player counts as an adult. */
    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (player == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(player.realName, player.realName ? 18 : 0);
        }
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        FrameLayout root = new FrameLayout(activity);
        LinearLayout panel = panel(activity, "确定退出游戏吗？");
        panel.addView(button(activity, "vivo_exit", "退出游戏", Color.rgb(65, 95, 255), v -> {
            dismiss(root);
            callback.onExitConfirm();
        }));
        panel.addView(button(activity, "vivo_exit_cancel", "取消", Color.rgb(107, 114, 128), v -> {
            dismiss(root);
            callback.onExitCancel();
        }));
        show(activity, root, panel);
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPay = payInfo;
        if (player == null || !paid) {
            callback.onVivoPayResult(RESULT_UNPAID, new OrderResultInfo(payInfo.cpOrderNo, ""));
            return;
        }
        OrderResultInfo order = new OrderResultInfo(payInfo.cpOrderNo, "vivo" + TRANSACTIONS.incrementAndGet());
        UNREPORTED.put(order.getTransNo(), order);
        callback.onVivoPayResult(0, order);
    }

    public static void reportOrderComplete(List<String> transNos, boolean missOrder) {
        for (String transNo : transNos) {
            UNREPORTED.remove(transNo);
        }
    }

    /** Hands the miss-order handler the paid orders not yet reported complete, for the player with that open id. */
    public static void queryMissOrderResult(String playerOpenId) {
        if (missOrderHandler != null && playerOpenId.equals(openId) && !UNREPORTED.isEmpty()) {
            missOrderHandler.process(new ArrayList<>(UNREPORTED.values()));
        }
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        role = roleInfo;
    }

    /** vivo's own pages (the forum) are in the vivo app, which is not here. */
    public static void jumpTo(VivoConstants.JumpType type) {
    }

    private static LinearLayout panel(Activity activity, String title) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(40, 40, 40, 40);
        TextView heading = new TextView(activity);
        heading.setText(title);
        heading.setTextSize(20f);
        heading.setTextColor(Color.BLACK);
        panel.addView(heading);
        return panel;
    }

    private static EditText input(Activity activity, String tag, String hint) {
        EditText input = new EditText(activity);
        input.setTag(tag);
        input.setHint(hint);
        input.setTextColor(Color.BLACK);
        input.setMinWidth(600);
        return input;
    }

    private static Button button(Activity activity, String tag, String label, int color, View.OnClickListener action) {
        Button button = new Button(activity);
        button.setTag(tag);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setOnClickListener(action);
        return button;
    }

    private static void show(Activity activity, FrameLayout root, LinearLayout panel) {
        root.setBackgroundColor(Color.argb(160, 0, 0, 0));
        root.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.addContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void dismiss(View root) {
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
