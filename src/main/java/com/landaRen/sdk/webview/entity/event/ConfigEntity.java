/*
 * Holds an on/off flag and a URL as public fields with bean-style accessors. Each accessor first
 * checks the static m__m director: when it is set and reports that accessor's index as redirected,
 * the call goes to invocationDispatch and the field is neither read nor written.
 */
package com.landaRen.sdk.webview.entity.event;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ConfigEntity {
    public static RuntimeDirector m__m;

    public boolean enable;
    public String url;

    public boolean isEnable() {
        RuntimeDirector runtimeDirector = m__m;
        // Indexes 0 to 3 follow the accessor order; while m__m is null, the plain field access
        // below always runs.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (boolean) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return enable;
    }

    public void setEnable(boolean enable) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, enable);
            return;
        }
        this.enable = enable;
    }

    public String getUrl() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (String) runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        return url;
    }

    public void setUrl(String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, url);
            return;
        }
        this.url = url;
    }
}
