/*
 * Singleton that opens the account-deletion user-center page and holds the callbacks for it.
 * showUserCenterToDeleteAccount stores both callbacks, builds the page URL from the current
 * environment config and the signed-in user's data, and starts ChannelWebActivity with it. The
 * JavaScript bridge later reads the delete callback back through getDeleteCallBack. Each call
 * overwrites the callbacks from the previous one.
 */
package com.landaren.combo.channel.plugin.webview;

import android.content.Intent;

import com.torvinor.module.platform.data.SDKData;
import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.channel.plugin.CNChannelPlatform;
import com.landaren.combo.channel.plugin.ChannelLog;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.config.EnvConfig;
import com.landaren.combo.info.SDKInfo;

/**
 * webview管理类
 */
public class ChannelWebManager {

    private DeleteActionCallback deleteActionCallback;
    private CNChannelPlatform.OpenUcCallBack openUcCallBack;

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialisation guarantees a single instance across threads.
     */
    private static class Inner {
        private static final ChannelWebManager INSTANCE = new ChannelWebManager();
    }
    /**
     * 打开拼装web注销url.
     */
    public void showUserCenterToDeleteAccount(DeleteActionCallback callBack,CNChannelPlatform.OpenUcCallBack unityCallback) {
        // Stored before the activity starts so the bridge can find them when the page calls back.
        this.deleteActionCallback = callBack;
        this.openUcCallBack = unityCallback;
        EnvConfig current = ConfigCenter.INSTANCE.currentConfig();
        final String path = "#/?type=game&game=sdk&biz=%s&channelId=%s";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(current.url("userCenterURL"))
                .append("token=%s&uid=%s&comboid=%s&hideTitle=true")
                .append("&platform=")
                .append(SDKInfo.INSTANCE.getClientType())
                .append(path);
        // The five %s placeholders are filled in order with token, openId, comboId, game biz and
        // channel id, giving for example
        // ...token=T&uid=U&comboid=C&hideTitle=true&platform=P#/?type=game&game=sdk&biz=B&channelId=X.
        final String completeUrl = StringUtils.safeFormat(stringBuilder.toString(),
                SDKData.Companion.getInstance().getUserData().getToken(),
                SDKData.Companion.getInstance().getUserData().getOpenId(),
                SDKData.Companion.getInstance().getUserData().getComboId(),
                SDKInfo.INSTANCE.gameBiz(),
                SDKInfo.INSTANCE.getChannelId()
        );
        // log the unformatted url so the token is not written to the log
        ChannelLog.i("showUserCenterToDeleteAccount url :" + stringBuilder);
        Intent intent = new Intent(ComboApplication.getCurrentActivity(),ChannelWebActivity.class);
        intent.putExtra("channel_web_url",completeUrl);
        ComboApplication.getCurrentActivity().startActivity(intent);
    }

    public static ChannelWebManager getInstance(){
        return Inner.INSTANCE;
    }

    public DeleteActionCallback getDeleteCallBack() {
        return deleteActionCallback;
    }
    public CNChannelPlatform.OpenUcCallBack getOpenUcCallBack(){
        return openUcCallBack;
    }
    //删除账号需要接的回调
    public interface DeleteActionCallback{
        void doAction();
    }

}
