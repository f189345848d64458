// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): a finished login.
package com.taptap.sdk;

public class LoginResponse {
    public AccessToken token;
}
