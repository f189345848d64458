/*
 * Declares static native entry points into the MiHoYoMTRSDK library for two kinds of task: MTR
 * runs and URL usage checks. Each kind has an ID request, a fire-and-forget start, a blocking Sync
 * variant that takes a task ID, and a stop call.
 */
package com.landaren.mtr;

public class MiHoYoMTRInterface {
    static {
        // Runs once at class initialization, before any native method here can be called; if the
        // library cannot be loaded, initialization of the class fails.
        System.loadLibrary("MiHoYoMTRSDK");
    }

    public native static void EnableDebugLogger(boolean bIsOK);

    public native static int RequestMTRTaskID();
    public native static void SetMTRConfig(String strAllConfig);
    public native static void DoMTR(String strHost, int nSleepMilliSec, int nMTRCount, float fReceiveTimeout, int nAbortTimeoutCount, int nMaxTTL);
    /**
     * Blocks until the run finishes and returns its result directly; MiHoYoMTRManager calls this
     * only from a thread it creates.
     */
    public native static String DoMTRSync(int nTaskID, String strHost, int nSleepMilliSec, int nMTRCount, float fReceiveTimeout, int nAbortTimeoutCount, int nMaxTTL);
    public native static void StopMTRTask(int nTaskID);

    public native static int RequestUrlUsageTaskID();
    public native static void CheckUrlUsage(String strUrl, String strRefIP, int nSleepMilliSec, int nCount, float fReceiveTimeout, int nAbortTimeoutCount, boolean bAllRefIP);
    public native static String CheckUrlUsageSync(int nTaskID, String strUrl, String strRefIP, int nSleepMilliSec, int nCount, float fReceiveTimeout, int nAbortTimeoutCount, boolean bAllRefIP);
    public native static void StopUrlUsageTask(int nTaskID);
}
