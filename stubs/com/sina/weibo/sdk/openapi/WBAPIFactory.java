// Stand-in for the Weibo share SDK's WBAPIFactory, and through it for the Weibo app itself: a
// share is "received by the app" here: kept in received() and printed as "[weibo] received ...";
// the app answers as Weibo does, with a result Intent that doResultIntent turns into the
// WbShareCallback of the sharing activity. An app registered without an app key or redirect url
// fails registerApp.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import java.util.ArrayList;
import java.util.List;

public class WBAPIFactory {
    public static final String RESULT_CODE = "_weibo_resp_errcode";
    public static final String RESULT_MESSAGE = "_weibo_resp_errstr";
    private static final List<Bundle> received = new ArrayList<>();

    public static IWBAPI createWBAPI(Context context) {
        return new StandInApi();
    }

    /** The shares the stand-in Weibo app has received, oldest first. */
    public static synchronized List<Bundle> received() {
        return new ArrayList<>(received);
    }

    private static final class StandInApi implements IWBAPI {
        private AuthInfo authInfo;

        @Override
        public void setLoggerEnable(boolean enable) {
        }

        @Override
        public void registerApp(Context context, AuthInfo info, SdkListener listener) {
            if (info.getAppKey() == null || info.getAppKey().isEmpty()
                    || info.getRedirectUrl() == null || info.getRedirectUrl().isEmpty()) {
                listener.onInitFailure(new IllegalArgumentException("app key or redirect url missing"));
                return;
            }
            authInfo = info;
            listener.onInitSuccess();
        }

        @Override
        public boolean isWBAppInstalled() {
            return true;
        }

        @Override
        public boolean isWBAppSupportMultipleImage() {
            return true;
        }

        @Override
        public void shareMessage(final Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            final Intent result = new Intent();
            if (authInfo == null) {
                result.putExtra(RESULT_CODE, 2).putExtra(RESULT_MESSAGE, "app not registered");
            } else if (message.textObject == null && message.imageObject == null
                    && message.mediaObject == null && message.multiImageObject == null) {
                result.putExtra(RESULT_CODE, 2).putExtra(RESULT_MESSAGE, "empty message");
            } else {
                Bundle share = message.writeToBundle(new Bundle());
                share.putString("app_key", authInfo.getAppKey());
                synchronized (WBAPIFactory.class) {
                    received.add(share);
                }
                System.out.println("[weibo] received " + share);
                result.putExtra(RESULT_CODE, 0);
            }
            // The app answers after the sharing activity has handed the share over.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof WbShareCallback) {
                        doResultIntent(result, (WbShareCallback) activity);
                    }
                }
            });
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (data == null || !data.hasExtra(RESULT_CODE)) {
                callback.onCancel();
                return;
            }
            int code = data.getIntExtra(RESULT_CODE, -1);
            if (code == 0) {
                callback.onComplete();
            } else if (code == 1) {
                callback.onCancel();
            } else {
                String message = data.getStringExtra(RESULT_MESSAGE);
                callback.onError(new UiError(code, message, message));
            }
        }
    }
}
