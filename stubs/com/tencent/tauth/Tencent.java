// Stand-in for the QQ share SDK's Tencent, and through it for the QQ app itself: a share to QQ or
// QZone is "received by the app" here: kept in received() and printed as "[qq] received ...";
// the app answers as QQ does, with a result that onActivityResultData turns into the listener's
// call. A share whose required field (image for req_type 5, target url for req_type 1) is missing
// is refused with an error, as the app does.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    private static final List<Bundle> received = new ArrayList<>();
    private final String appId;
    private final String fileProvider;

    private Tencent(String appId, String fileProvider) {
        this.appId = appId;
        this.fileProvider = fileProvider;
    }

    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        return new Tencent(appId, fileProviderAuthority);
    }

    /** The shares the stand-in QQ app has received, oldest first. */
    public static synchronized List<Bundle> received() {
        return new ArrayList<>(received);
    }

    /** The stand-in QQ app is there. */
    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        receive(activity, "qq", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        receive(activity, "qzone", REQUEST_QZONE_SHARE, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        receive(activity, "qzone_publish", REQUEST_QZONE_SHARE, params, listener);
    }

    /**
     * Turns the QQ app's result into the listener's call: code 0 completes, -1 cancels, others fail.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        int code = data == null ? -1 : data.getIntExtra("result_code", -1);
        if (code == 0) {
            listener.onComplete(data.getStringExtra("response"));
        } else if (code == -1) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(code, data.getStringExtra("result_msg"), null));
        }
        return true;
    }

    private void receive(Activity activity, String target, final int requestCode, Bundle params,
                         final IUiListener listener) {
        final Intent result = new Intent();
        int type = params.getInt("req_type", 1);
        if (type == 5 && params.getString("imageLocalUrl", "").isEmpty()) {
            result.putExtra("result_code", -6).putExtra("result_msg", "image missing");
        } else if (type == 1 && params.getString("targetUrl", "").isEmpty()) {
            result.putExtra("result_code", -6).putExtra("result_msg", "target url missing");
        } else {
            Bundle share = new Bundle(params);
            share.putString("target", target);
            share.putString("app_id", appId);
            synchronized (Tencent.class) {
                received.add(share);
            }
            System.out.println("[qq] received " + share);
            result.putExtra("result_code", 0).putExtra("response", "{\"ret\":0}");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResultData(requestCode, Activity.RESULT_OK, result, listener);
            }
        });
    }
}
