// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): the token of a TapTap login.
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String mac_key;
}
