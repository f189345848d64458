/*
 * Subscriber that shows a loading toast while a request runs and closes it when the request
 * completes or fails. It captures the current activity when it is built, and both showing and
 * closing are skipped if that activity is null or finishing. Unlike its parent, onNext completes
 * first, closing the toast, and only then hands the value to call.
 */
package com.torvinor.module.platform.http;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.dialog.ProgressDialog;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

public abstract class ProgressSubscriber<T> extends SimpleSubscriber<T> {

    @Deprecated
    public String getNoticeText() {
        return "";
    }

    /**
     * Captured once when the subscriber is constructed, not when it starts, so it can be stale by
     * the time the request runs.
     */
    public Activity mActivity = ComboApplication.getCurrentActivity();

    public ProgressDialog mDialog;

    @Override
    public void onStart() {
        super.onStart();
        if (mActivity != null && !mActivity.isFinishing()) {
            String noticeText = getNoticeText();

            if (TextUtils.isEmpty(noticeText)) {
                // An empty notice text falls back to the localized request message.
                noticeText = MultiLangManager.INSTANCE.getString("phone_message_request");
            }
            ReplaceableUIManager.INSTANCE.showToastWithLoading(noticeText);
        }
    }


    @Override
    public void onCompleted() {
        LogUtils.d("progress onCompleted");
        super.onCompleted();
        dismissDialog();
    }

    @Override
    public void onError(Throwable throwable) {
        // The parent's posted error handling later calls onCompleted, which in this class closes
        // the toast a second time.
        dismissDialog();
        super.onError(throwable);
    }

    @Override
    public void onNext(T t) {
        // onCompleted runs before call, so the loading toast is gone before the result is handled.
        onCompleted();
        call(t);
    }

    public void dismissDialog() {
        if (mActivity != null && !mActivity.isFinishing()) {
            ReplaceableUIManager.INSTANCE.closeToastWithLoading();
        }
    }
}
