/*
 * Base subscriber that passes each value to the abstract call and turns request errors into
 * localized negative toasts. The error message is chosen on the main looper through mainHandler,
 * whatever thread delivers the error. A flag that is reset on every start lets callers suppress
 * the toast. Once the toast is queued, onCompleted is called, so subclasses get a single
 * completion hook for both outcomes unless the toast is suppressed. Subclasses can supply fixed
 * text for API errors or switch API-error toasts off.
 */
package com.torvinor.module.platform.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.landaRen.support.http.APIException;
import com.landaRen.support.http.SafeSubscriber;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.net.rxadapter.HttpException;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class SimpleSubscriber<T> extends SafeSubscriber<T> {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * When true, onError returns right after the parent handling, with no toast and no
     * onCompleted. onStart clears it, so interruptOnError only takes effect if called after the
     * subscriber has started.
     */
    public boolean interruptEnabled = false;

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i("SimpleSubscriber onStart");
        interruptEnabled = false;
    }

    @Override
    public void onCompleted() {
        LogUtils.i("http complete");
    }

    @Override
    public void onError(final Throwable throwable) {
        // Parent handling runs first, even when the toast is suppressed.
        super.onError(throwable);
        if (interruptEnabled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String connectCheckTip = MultiLangManager.INSTANCE.getString("network_no_connection");
                String httpUnKnowTip = MultiLangManager.INSTANCE.getString("http_unknow_host");
                String httpTimeOutTip = MultiLangManager.INSTANCE.getString("http_time_out");
                if (throwable instanceof APIException) {
                    if (isApiExceptionShow()) {
                        // The API-error toast is delayed a further 200 ms. Its text is
                        // getAPIExceptionShow if that is non-empty, otherwise the exception's
                        // describe, otherwise the unknown-host message.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(getAPIExceptionShow())) {
                                    showToast(getAPIExceptionShow());
                                } else {
                                    if (TextUtils.isEmpty(((APIException) throwable).getDescribe())) {
                                        showToast(httpUnKnowTip);
                                    } else {
                                        showToast(((APIException) throwable).getDescribe());
                                    }
                                }
                            }
                        }, 200);
                    }
                    LogUtils.e("http error " + throwable.getMessage());
                } else if (throwable instanceof HttpException) {
                    HttpException httpException = (HttpException) throwable;
                    // Status codes are mapped by their first digit after 429, which has its own
                    // message. For example, 404 shows the 4xx text plus "(404)" and 503 shows the
                    // 5xx text plus "(503)". Any other code, such as 302, gets the unknown-host
                    // text.
                    if (httpException.code() == 429) {
                        String tooManyRequestsMsg = MultiLangManager.INSTANCE.getString("status_code_429");
                        showToast(tooManyRequestsMsg);
                    } else if (String.valueOf(((HttpException) throwable).code()).startsWith("4")) {
                        String clientErrMsg = MultiLangManager.INSTANCE.getString("status_code_4xx");
                        showToast(clientErrMsg + "(" + ((HttpException) throwable).code() + ")");
                    } else if (String.valueOf(((HttpException) throwable).code()).startsWith("5")) {
                        String serverErrMsg = MultiLangManager.INSTANCE.getString("status_code_5xx");
                        showToast(serverErrMsg + "(" + ((HttpException) throwable).code() + ")");
                    } else {
                        showToast(httpUnKnowTip);
                    }
                } else if (throwable instanceof UnknownHostException) {
                    showToast(httpUnKnowTip);
                } else if (throwable instanceof SocketTimeoutException) {
                    showToast(httpTimeOutTip);
                } else if (throwable instanceof ConnectException) {
                    showToast(connectCheckTip);
                } else {
                    showToast(httpUnKnowTip);
                }
                LogUtils.w(throwable);
                // The qualified this reaches the subscriber's onCompleted from inside the
                // anonymous Runnable. It runs after the toast is queued, so a subclass override
                // such as ProgressSubscriber's still fires on errors.
                SimpleSubscriber.this.onCompleted();
            }
        });
    }

    public void showToast(String toast) {
        ReplaceableUIManager.INSTANCE.showToast(toast, "negative");
    }

    @Override
    public void onNext(T t) {
        // The value is delivered before onCompleted, while ProgressSubscriber reverses this order.
        call(t);
        onCompleted();
    }

    public void interruptOnError(boolean enabled) {
        this.interruptEnabled = enabled;
    }

    public abstract void call(T t);

    /**
     * Override with non-empty text to replace the exception's own description in API-error toasts.
     */
    public String getAPIExceptionShow() {
        return "";
    }

    /**
     * Return false to skip the toast for API errors; they are still logged.
     */
    public boolean isApiExceptionShow() {
        return true;
    }
}
