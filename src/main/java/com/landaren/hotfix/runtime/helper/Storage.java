/*
 * Reads and writes string values in SharedPreferences files whose names carry the app id as a
 * suffix, so each app id keeps its own store. The two plain accessors use the default elekto-kv
 * file, while the Sp variants accept any base name.
 */
package com.landaren.hotfix.runtime.helper;

import android.content.Context;
import android.text.TextUtils;

public class Storage {

    private final Context mContext;

    private static final String SP_NAME = "elekto-kv";

    private final String mAppId;

    private Storage(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public static Storage targetInstance(Context context, String appId) {
        return new Storage(context, appId);
    }

    /**
     * apply() writes to disk asynchronously, so callers get no result or error back.
     */
    public void setString(String key, String value) {
        mContext.getSharedPreferences(spNameWithAppId(SP_NAME), Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * A missing key returns the empty string, never null.
     */
    public String getString(String key) {
        return mContext.getSharedPreferences(spNameWithAppId(SP_NAME), Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public void setStringToSp(String spName, String key, String value) {
        mContext.getSharedPreferences(spNameWithAppId(spName), Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    public String getStringFromSp(String spName, String key) {
        return mContext.getSharedPreferences(spNameWithAppId(spName), Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * 按 appId 区分 SharedPreferences 名称，appId 为空时直接使用原名称。
     */
    private String spNameWithAppId(String spName) {
        if (TextUtils.isEmpty(mAppId)) {
            return spName;
        }
        // A spName of "elekto-kv" with an appId of "abc" gives "elekto-kv-abc".
        return spName + "-" + mAppId;
    }
}
