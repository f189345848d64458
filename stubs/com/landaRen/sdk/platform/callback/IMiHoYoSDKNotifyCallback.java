// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): what the login SDK tells the game on its own (account switch, bindings).
package com.landaRen.sdk.platform.callback;

public interface IMiHoYoSDKNotifyCallback {
    void onAccountSwitch();
    void onBindPhoneNotify(String uid);
    void onRealNameNotify(String uid);
    void onBindUserCenterNotify(String guestId, String aid, String token);
    void onOpenBind();
}
