/*
 * Holds one process-wide environment index set from a name string. The names "release", "dev" and
 * "pre" must match exactly, while any name ending in "sandbox" maps to SANDBOX.
 */
package com.landaren.hotfix.runtime;

public class Domain {
    //base environment
    public static final int DEV = 0;
    public static final int PRE = 1;
    public static final int RELEASE = 2;
    public static final int SANDBOX = 3;

    private static int sEnv;

    /**
     * An unmatched name leaves the previous value in place, so the index stays DEV (0) if it is
     * never set; a null name throws.
     */
    public static void setBaseEnv(String baseEnv) {
        if (baseEnv.equals("release"))
            sEnv = RELEASE;
        else if (baseEnv.equals("dev"))
            sEnv = DEV;
        else if (baseEnv.equals("pre"))
            sEnv = PRE;
        else if (baseEnv.endsWith("sandbox"))
            sEnv = SANDBOX;
    }

    public static int getEnvIndex() {
        return sEnv;
    }
}
