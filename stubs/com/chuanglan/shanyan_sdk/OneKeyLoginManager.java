// Stands in for the one-key login SDK (com.chuanglan.shanyan_sdk, not to be had). One-key login
// asks the carrier for the phone number of the SIM; the host here has no SIM and no carrier, so
// init succeeds, there is no operator, and getting the number or a login token fails as it does on
// a device without a SIM card.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;

public class OneKeyLoginManager {
    private static final int CODE_INIT_SUCCEED = 1022;
    private static final int CODE_NO_SIM = 1023;
    private static final String NO_SIM = "{\"innerCode\":1023,\"innerDesc\":\"no SIM card\"}";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private boolean initialised;
    private int preLoginTimeout;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        initialised = appId != null && !appId.isEmpty();
        listener.getInitStatus(initialised ? CODE_INIT_SUCCEED : CODE_NO_SIM,
                initialised ? "{\"innerDesc\":\"init success\"}" : "{\"innerDesc\":\"no app id\"}");
    }

    public int currentSimCounts(Context context) {
        return 0;
    }

    /** The carrier of the SIM ("CMCC", "CUCC", "CTCC"), or "" without one. */
    public String getOperatorType(Context context) {
        return "";
    }

    public void setTimeOutForPreLogin(int seconds) {
        preLoginTimeout = seconds;
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(CODE_NO_SIM, NO_SIM);
    }

    public boolean getPreIntStatus() {
        return false;
    }

    public boolean getScripCache(Context context) {
        return false;
    }

    public void clearScripCache(Context context) {
    }

    public void loginAuth(OneKeyLoginListener listener) {
        listener.getOneKeyLoginStatus(CODE_NO_SIM, NO_SIM);
    }
}
