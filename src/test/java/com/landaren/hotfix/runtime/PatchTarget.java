package com.landaren.hotfix.runtime;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/** A class with the hotfix hook, as the SDK's classes have it. */
public class PatchTarget {
    public static RuntimeDirector m__m;

    static String greet() {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            return (String) m.invocationDispatch(0, null);
        }
        return "original";
    }
}
