// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): its setup, and the TapTap
// accounts' side: the TapTap app of the device, signed in as the user the system property
// "standin.taptap.user" names (unset: no TapTap app), and the tokens TapTap's server issued to this
// app's client id (userOf: whose a token is, as TapTap's server answers a game's server).
package com.taptap.sdk;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TapTapSdk {
    /** The TapTap user signed in on the device's TapTap app; unset when the app is not there. */
    public static final String USER_SETTING = "standin.taptap.user";

    static String clientId;
    static LoginSdkConfig config;
    static Profile currentProfile;

    // kid -> "clientId user" of the tokens TapTap issued
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A token for the signed-in TapTap user, for this app's client id. */
    static AccessToken issue(String user) {
        AccessToken token = new AccessToken();
        token.kid = "kid_" + Long.toHexString(RANDOM.nextLong());
        token.mac_key = Long.toHexString(RANDOM.nextLong());
        TOKENS.put(token.kid, clientId + " " + user);
        return token;
    }

    /** The TapTap user a token (kid) was issued to for that client id, or null. */
    public static String userOf(String kid, String clientId) {
        String owner = kid == null ? null : TOKENS.get(kid);
        return owner != null && owner.startsWith(clientId + " ") ? owner.substring(clientId.length() + 1) : null;
    }

    public static void sdkInitialize(Context context, String clientId, LoginSdkConfig config) {
        TapTapSdk.clientId = clientId;
        TapTapSdk.config = config;
    }
}
