/*
 * Base for response parsers. Subclasses turn a JSONObject into ResponseData and may override hooks
 * that skip the result-code check or reword error messages. The constants name the shared response
 * keys.
 */
package com.vivo.unionsdk.request;

import android.content.Context;

import org.json.JSONObject;

public abstract class ResponseParser2 {
    public static final String BASE_MSG      = "msg";
    public static final String BASE_RET_CODE = "retcode";

    public static final String BASE_RESP_CODE = "respCode";
    public static final String BASE_RESP_MSG  = "respMsg";

    public static final String BASE_STAT = "stat";

    protected Context mContext;

    public ResponseParser2(Context mContext) {
        // Stores the application context rather than the one passed in. A null argument throws
        // NullPointerException here.
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * Leaves mContext null, so subclasses using this constructor must not rely on it.
     */
    public ResponseParser2() {
    }

    protected boolean ignorResultCodeCheck() {
        return false;
    }

    /**
     * By default ignores retcode and returns extMsg unchanged.
     */
    protected String resetErrorMsg(int retcode, String extMsg) {
        return extMsg;
    }

    protected abstract ResponseData parseData(JSONObject jSONObject);
}
