// Stands in for the GeeTest captcha SDK (com.geetest.sdk, not to be had): what the captcha tells
// its host.
package com.geetest.sdk;

import android.app.Dialog;

public abstract class GT3Listener {
    public abstract void onDialogResult(String result);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public abstract void onClosed(int closeType);

    public abstract void onButtonClick();

    public abstract void onStatistics(String result);

    public abstract void onReceiveCaptchaCode(int code);

    public void actionBeforeDialogShow(Dialog dialog) {
    }

    public void actionAfterDialogShow(Dialog dialog) {
    }
}
