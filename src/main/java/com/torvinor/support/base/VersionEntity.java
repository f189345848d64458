/*
 * Holds an integer version set at construction; getVersion returns it, unless the static
 * RuntimeDirector redirects index 0, in which case the dispatched Integer is unboxed and returned.
 */
package com.torvinor.support.base;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class VersionEntity {
    public static RuntimeDirector m__m;
    public int version;

    public VersionEntity(int version) {
        this.version = version;
    }

    public int getVersion() {
        RuntimeDirector runtimeDirector = m__m;
        return (runtimeDirector == null || !runtimeDirector.isRedirect(0)) ? this.version : ((Integer) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY)).intValue();
    }
}
