/*
 * JavaScript handler for the delete-account action: when a page invokes it, it closes the hosting
 * web activity and then runs the delete callback that ChannelWebManager stored, if there is one.
 */
package com.landaren.combo.channel.plugin.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.torvinor.support.basewebview.h5log.WebviewType;
import com.torvinor.support.basewebview.js.BaseCallbackBridge;
import com.landaren.combo.channel.plugin.ChannelLog;

import org.json.JSONObject;

/**
 * 删除账号js监听
 */
public class ChannelDeleteAccountBridge extends BaseCallbackBridge {
    private Context context;

    public ChannelDeleteAccountBridge(Context context){
        this.context = context;
    }

    @Override
    public void invoke(WebView webView, JSONObject jsonObject, String callbackName, WebviewType webviewType, String webCallback) {
        ChannelLog.d("ChannelDeleteAccountBridge receiver invoke");
        // The page is closed first, so the delete callback runs after finish has been requested on
        // the activity.
        if (context instanceof Activity){
            ((ChannelWebActivity)context).finish();
        }
        if (ChannelWebManager.getInstance().getDeleteCallBack() != null){
            ChannelWebManager.getInstance().getDeleteCallBack().doAction();
        }
    }


}
