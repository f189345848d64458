/*
 * Holds a ConfigEntity under vals with a getter and setter; each accessor first hands off to the
 * static director when it claims the accessor's index (0 for get, 1 for set).
 */
package com.landaRen.sdk.webview.entity;

import com.landaRen.sdk.webview.entity.event.ConfigEntity;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ConfigApiEntity {
    public ConfigEntity vals;

    public static RuntimeDirector m__m;

    public ConfigEntity getVals() {
        if (m__m != null && m__m.isRedirect(0)) {
            return (ConfigEntity) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return vals;
    }

    public void setVals(ConfigEntity vals) {
        // A redirected set leaves vals unchanged.
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{vals});
            return;
        }
        this.vals = vals;
    }
}
