/*
 * Shows a named content web view in a separate WebActivity; ContentWebViewHolder picks this
 * carrier when the page's requested orientation differs from the device's. show() starts that
 * activity with the orientation and name as extras, plus a layout listener that later pushes the
 * stored frame and back setting into whichever WebActivity then hosts the web view. hide() and
 * close() act only while the web view's current activity is a WebActivity. setFrame() just stores
 * the frame for that listener.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.torvinor.support.basewebview.ObjectWrapperForBinder;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaRen.sdk.webview.framework.activity.WebActivity;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ActivityCarrier implements BaseCarrier {

    public static RuntimeDirector m__m;

    public Activity activity;
    public ContentWebView contentWebView;
    public String orientation;
    public String name;
    public boolean backEnabled;
    public GameFrame gameFrame;

    public ActivityCarrier(Activity activity, String name, boolean backEnabled, String orientation) {
        this.activity = activity;
        this.backEnabled = backEnabled;
        this.orientation = orientation;
        this.name = name;
        // The web view is looked up by name here rather than taken from setWebView, so the carrier
        // works with whatever MiHoYoWebview.get(name) returns at construction time.
        this.contentWebView = MiHoYoWebview.get(name).getContentWebView();
    }

    @Override
    public void setWebView(ContentWebView webView) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, webView);
        }
    }

    @Override
    public void show() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        if (activity != null) {
            if (contentWebView == null || contentWebView.getActivity().isFinishing() || contentWebView.getActivity().isDestroyed()) {
                return;
            }
            Intent intent = new Intent(activity, WebActivity.class);
            Bundle bundle = new Bundle();
            // The receiving activity has to read these extras under exactly these keys, including
            // the spelling oritentation.
            intent.putExtra("oritentation", orientation);
            intent.putExtra("webview_name", name);
            // The listener reads gameFrame and backEnabled from this carrier each time it runs,
            // not when show() is called, so a setFrame() made after show() still reaches the
            // WebActivity on a later callback.
            bundle.putBinder("global_listener", new ObjectWrapperForBinder(new ViewTreeObserver.OnGlobalLayoutListener() {

                public static RuntimeDirector m__m;

                @Override
                public void onGlobalLayout() {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        return;
                    }
                    if (contentWebView != null) {
                        Activity activity = contentWebView.getActivity();
                        // If the web view's activity is not a WebActivity, neither the frame nor
                        // the back setting is applied.
                        boolean isWebActivity = activity instanceof WebActivity;
                        if (isWebActivity) {
                            ((WebActivity) activity).setFrame(gameFrame);
                        }
                        if (isWebActivity) {
                            ((WebActivity) activity).setBackEnabled(backEnabled);
                        }
                    }
                }
            }));
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public void hide() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
            return;
        }
        if (contentWebView != null) {
            Activity activity = contentWebView.getActivity();
            // hide does nothing unless the web view currently belongs to a WebActivity; the
            // launching activity is never touched.
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).hide();
            }
        }
    }

    @Override
    public void setFrame(GameFrame gameFrame) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, gameFrame);
            return;
        }
        // Stored only; it takes effect when the layout listener installed by show() next runs.
        this.gameFrame = gameFrame;
    }

    @Override
    public void close() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        if (contentWebView != null) {
            Activity activity = contentWebView.getActivity();
            // Same guard as hide(): closing goes through the WebActivity, and there is no effect
            // if the web view is hosted elsewhere.
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).close();
            }
        }
    }
}
