// Stands in for the GeeTest captcha SDK (com.geetest.sdk, not to be had: its served AAR shows its
// captcha as a JavaScript page, see README). The custom flow asks its host for the challenge
// (onButtonClick), then getGeetest shows a plain dialog: the captcha's code for the challenge
// (answerFor), to be typed into its field (tag "geetest_answer"); "验证" answers with the result (the
// challenge and the typed text as its validate value, which the captcha's server checks), "关闭"
// closes it. No captcha server is reached from here.
package com.geetest.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeetestUtils {
    private final Activity activity;
    private GT3ConfigBean config;
    private Dialog dialog;

    public GT3GeetestUtils(Activity activity) {
        this.activity = activity;
    }

    /** The code the captcha shows for a challenge (what a player reads off it and types in). */
    public static String answerFor(String challenge) {
        return Integer.toHexString(challenge.hashCode());
    }

    public static String getVersion() {
        return "0.0.0-standin";
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        if (config != null && config.listener != null) {
            config.listener.onButtonClick();
        }
    }

    public void getGeetest() {
        if (config == null || config.listener == null) {
            return;
        }
        final GT3Listener listener = config.listener;
        if (config.api1Json == null) {
            listener.onFailed(new GT3ErrorBean("-1", "no challenge"));
            return;
        }
        final String challenge = config.api1Json.optString("challenge", config.api1Json.toString());
        final EditText answer = new EditText(activity);
        answer.setTag("geetest_answer");
        answer.setHint("输入验证码");
        dialog = new AlertDialog.Builder(activity)
                .setTitle("安全验证")
                .setMessage("验证码：" + answerFor(challenge))
                .setView(answer)
                .setPositiveButton("验证", (d, which) -> {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("geetest_challenge", challenge);
                        result.put("geetest_validate", answer.getText().toString());
                        result.put("geetest_seccode", answer.getText().toString() + "|jordan");
                    } catch (JSONException e) {
                        listener.onFailed(new GT3ErrorBean("-2", e.getMessage()));
                        return;
                    }
                    listener.onDialogResult(result.toString());
                })
                .setNegativeButton("关闭", (d, which) -> listener.onClosed(1))
                .create();
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        listener.actionBeforeDialogShow(dialog);
        dialog.show();
        listener.actionAfterDialogShow(dialog);
    }

    public void dismissGeetestDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destory() {
        dialog = null;
        config = null;
    }
}
