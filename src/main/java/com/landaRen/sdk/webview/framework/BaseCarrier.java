/*
 * Contract through which ContentWebViewHolder shows, hides, frames, closes and attaches a web view
 * to its carrier, ActivityCarrier or DialogCarrier.
 */
package com.landaRen.sdk.webview.framework;

import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;

public interface BaseCarrier {

    void show();

    void hide();

    void setFrame(GameFrame frame);

    void close();

    void setWebView(ContentWebView contentWebView);
}
