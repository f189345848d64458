/*
 * Holds seven user-facing text strings that travel together as one serializable object, each read
 * through its own getter. Every getter first checks the static m__m director. When it is set and
 * isRedirect returns true for that getter's index, the getter returns the cast result of
 * invocationDispatch, called with this object and an empty argument array. Otherwise it returns
 * the field. Indexes run 0 to 6 in the order the getters appear.
 */
package com.torvinor.module.platform.zxing.bean;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.Serializable;

public class UINoticeWords implements Serializable {
    /**
     * Starts null by Java's static default, and while it stays null every getter returns its field
     * directly.
     */
    public static RuntimeDirector m__m;
    /**
     * A fixed id, so deserialization accepts streams written with the same value even after
     * recompiling.
     */
    public static final long serialVersionUID = 1L;
    public String title;
    public String goSetting;
    public String scanNotice;
    public String settingNotice;
    public String cancel;
    public String permissionRequestNotice;
    public String settingTips;

    /**
     * Argument order differs from field order: settingTips is the fourth argument and
     * settingNotice the fifth, so swapping them at a call site silently exchanges the two texts.
     */
    public UINoticeWords(String title, String goSetting, String scanNotice, String settingTips, String settingNotice, String cancel, String permissionRequestNotice) {
        this.title = title;
        this.goSetting = goSetting;
        this.scanNotice = scanNotice;
        this.settingNotice = settingNotice;
        this.settingTips = settingTips;
        this.cancel = cancel;
        this.permissionRequestNotice = permissionRequestNotice;
    }

    public String getTitle() {
        RuntimeDirector runtimeDirector = UINoticeWords.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // The cast means a dispatch result that is neither a String nor null throws
            // ClassCastException here.
            return (String) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return title;
    }

    public String getGoSetting() {
        RuntimeDirector runtimeDirector = UINoticeWords.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (String) runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
        return goSetting;
    }

    public String getScanNotice() {
        RuntimeDirector runtimeDirector = UINoticeWords.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (String) runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        return scanNotice;
    }

    public String getSettingNotice() {
        RuntimeDirector runtimeDirector = UINoticeWords.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return (String) runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY);
        }
        return settingNotice;
    }

    public String getCancel() {
        RuntimeDirector runtimeDirector = UINoticeWords.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return (String) runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
        }
        return cancel;
    }

    public String getPermissionRequestNotice() {
        RuntimeDirector runtimeDirector = UINoticeWords.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return (String) runtimeDirector.invocationDispatch(5, this, ArrayHelper.EMPTY);
        }
        return permissionRequestNotice;
    }

    public String getSettingTips() {
        RuntimeDirector runtimeDirector = UINoticeWords.m__m;
        // Index 6 is the highest in use and must stay distinct from the other getters' indexes.
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return (String) runtimeDirector.invocationDispatch(6, this, ArrayHelper.EMPTY);
        }
        return settingTips;
    }
}
