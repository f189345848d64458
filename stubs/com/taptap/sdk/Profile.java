// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): the logged-in TapTap user; there is none on this host.
package com.taptap.sdk;

public class Profile {
    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return TapTapSdk.currentProfile;
    }
}
