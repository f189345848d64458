// Stand-in for the Xiaohongshu share SDK's XhsShareSdkTools: the stand-in Xiaohongshu app
// (XhsShareSdk) is always there.
package com.xingin.xhssharesdk;

import android.content.Context;

public class XhsShareSdkTools {
    public static boolean isXhsInstalled(Context context) {
        return true;
    }
}
