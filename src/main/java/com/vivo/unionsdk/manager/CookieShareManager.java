/*
 * Shares a login cookie set between the app and the WebView through CookieEncryptUtil storage
 * keyed by open id. updateShareCookie encrypts and stores a cookie string for an account and
 * records it as the last account. syncShareCookie finds the open id, decrypts the stored string,
 * splits it into name/value pairs and writes them into WebView's CookieManager. init must run
 * first, because every method reads the static appContext it sets.
 */
package com.vivo.unionsdk.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.unionsdk.user.AccountHelper;
import com.vivo.unionsdk.utils.CookieEncryptUtil;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class CookieShareManager {

    /**
     * Static and written by every init call, so the last init wins for all users of the singleton.
     */
    private static Context appContext;

    public static CookieShareManager init(Context context) {
        appContext = context.getApplicationContext();
        return CookieHolder.INSTANCE;
    }

    private CookieShareManager() {
    }

    private static final class CookieHolder {
        private static final CookieShareManager INSTANCE = new CookieShareManager();
    }

    /**
     * Splits on ";" and then "=". For "a=1; b=2" it gives {a:"1", b:"2"}, with names trimmed but
     * values kept untrimmed. Segments like "t=x=y" (three parts) or "a=" (trailing empty dropped
     * by split, one part) are skipped.
     */
    private static Map<String, String> parseCookieString(String cookie) {
        Map<String, String> ret = new HashMap<>();
        if (TextUtils.isEmpty(cookie)) {
            return ret;
        }

        String[] split = cookie.split(";");
        for (String keyValue : split) {
            if (TextUtils.isEmpty(keyValue)) {
                continue;
            }
            String[] splitKeyValue = keyValue.split("=");
            if (splitKeyValue.length != 2) {
                continue;
            }
            ret.put(splitKeyValue[0].trim(), splitKeyValue[1]);
        }
        return ret;
    }

    /**
     * Returns false for a null account, an empty open id, an empty cookie or any exception;
     * otherwise returns what encrypt reports. updateLastAccount runs even when encrypt returns
     * false, unless encrypt throws.
     */
    public boolean updateShareCookie(AccountInfo account, String cookie) {
        String openId = account != null ? account.getMainOpenId() : null;
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(cookie)) {
            boolean ret = false;
            try {
                boolean encrypted = CookieEncryptUtil.encrypt(appContext, openId, cookie);
                CookieEncryptUtil.updateLastAccount(appContext, openId);
                ret = encrypted;
            } catch (Exception e) {
                LOG.i("CookieShareManager", "updateShareCookie failed error = " + e.toString());
            }

            return ret;
        } else {
            return false;
        }
    }

    /**
     * After the null check, onSyncFinished runs exactly once on every path: early on a missing
     * open id, otherwise from the finally block.
     */
    public void syncShareCookie(CookieSyncCallback callback) {
        if (callback == null) {
            return;
        }

        String mainOpenId = null;
        AccountInfo mainAccount = AccountHelper.getAccountByDomain(".account.example");
        // The last-account fallback and the session report happen only when an account exists but
        // its main open id is empty. No account at all leaves mainOpenId null.
        if (mainAccount != null) {
            mainOpenId = mainAccount.getMainOpenId();
            if (TextUtils.isEmpty(mainOpenId)) {
                mainOpenId = CookieEncryptUtil.getLastAccount(appContext);
                LOG.i("CookieShareManager",
                        "syncShareCookie other mainOpenId = " + mainOpenId);
                WebManager.getInstance().reportSessionState(mainOpenId);
            }
        }

        if (TextUtils.isEmpty(mainOpenId)) {
            LOG.i("CookieShareManager", "syncShareCookie mainOpenId is empty !");
            callback.onSyncFinished();
            return;
        }

        try {
            String cookieStr = CookieEncryptUtil.decrypt(appContext, mainOpenId);

            if (!TextUtils.isEmpty(cookieStr)) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                Map<String, String> result = parseCookieString(cookieStr);
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    cookieManager.setCookie(".account.example", entry.getKey() + "=" + entry.getValue());
                }

                // flush is only available from API 21, so older devices skip the explicit write to
                // storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush();
                }
            }
        } catch (Exception e) {
            LOG.e("CookieShareManager", "set cookie error = " + e.toString());
        } finally {
            callback.onSyncFinished();
        }
    }

    public String getLastAccount() {
        return CookieEncryptUtil.getLastAccount(appContext);
    }
}
