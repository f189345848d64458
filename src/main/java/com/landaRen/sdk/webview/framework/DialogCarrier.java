/*
 * Wraps one WebDialog, built in the constructor, behind the BaseCarrier interface and forwards
 * show, hide, close, frame and web view calls to it. Each method first checks the static
 * RuntimeDirector; when it is set and reports a redirect for that method's index (0 setWebView, 1
 * show, 2 hide, 3 setFrame, 4 close), the call and its argument go to the director and the local
 * body is skipped. The dialog's show and setFrame use the content view and handler that its
 * setContentView creates, so setWebView has to come before them.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;

import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class DialogCarrier implements BaseCarrier {
    /**
     * The dialog every carrier call is forwarded to. Only setFrame and setWebView null-check it;
     * show, hide and close dereference it directly.
     */
    public WebDialog webDialog;

    /**
     * Static redirect hook read at the start of every method. While it is null, each method runs
     * its own body.
     */
    public static RuntimeDirector m__m;

    public DialogCarrier(Activity activity, boolean backEnabled) {
        this.webDialog = new WebDialog(activity, backEnabled);
    }

    @Override // com.landaRen.sdk.webview.framework.BaseCarrier
    public void hide() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
        } else {
            this.webDialog.hide();
        }
    }

    @Override // com.landaRen.sdk.webview.framework.BaseCarrier
    public void show() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
        } else {
            this.webDialog.show();
        }
    }

    @Override // com.landaRen.sdk.webview.framework.BaseCarrier
    public void close() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
        } else {
            this.webDialog.close();
        }
    }

    @Override // com.landaRen.sdk.webview.framework.BaseCarrier
    public void setFrame(GameFrame gameFrame) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, gameFrame);
            // Returning here keeps the director's handling from being followed by a second, local
            // setFrame.
            return;
        }
        WebDialog webDialog = this.webDialog;
        if (webDialog != null) {
            webDialog.setFrame(gameFrame);
        }
    }

    @Override // com.landaRen.sdk.webview.framework.BaseCarrier
    public void setWebView(ContentWebView contentWebView) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, contentWebView);
            // As in setFrame, a redirected call never reaches the dialog's setContentView.
            return;
        }
        WebDialog webDialog = this.webDialog;
        if (webDialog != null) {
            webDialog.setContentView(contentWebView);
        }
    }
}
