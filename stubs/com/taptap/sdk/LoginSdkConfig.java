// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): its settings.
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType = RegionType.CN;
}
