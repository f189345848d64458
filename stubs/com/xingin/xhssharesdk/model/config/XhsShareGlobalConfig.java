// Stand-in for the Xiaohongshu share SDK's XhsShareGlobalConfig: the settings an app registers.
package com.xingin.xhssharesdk.model.config;

/**
 * The stub's registerApp never reads this config, whereas the real SDK applies these settings,
 * such as the file provider authority.
 */
public class XhsShareGlobalConfig {
    private boolean enableLog;
    private String fileProviderAuthority;
    private boolean clearCacheWhenShareComplete;
    private boolean needRegisterReceiverWithOutsideActivity;

    public XhsShareGlobalConfig setEnableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        clearCacheWhenShareComplete = clear;
        return this;
    }

    public XhsShareGlobalConfig setNeedRegisterReceiverWithOutsideActivity(boolean need) {
        needRegisterReceiverWithOutsideActivity = need;
        return this;
    }
}
