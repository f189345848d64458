// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): where the TapTap accounts live.
package com.taptap.sdk;

public enum RegionType {
    CN,
    IO
}
