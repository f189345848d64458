/*
 * Forwards every shadowed native entry point of MiHoYoMTRInterface to the static method of the
 * same name on MTRNetworkCheck, with arguments unchanged, and returns whatever it returns.
 * Robolectric runs these in place of the native methods. The shadow keeps no fields, so any task
 * bookkeeping lives in MTRNetworkCheck. Ids from RequestMTRTaskID or RequestUrlUsageTaskID are
 * what the sync and stop calls later take, and they pass through here unchecked.
 */
package com.landaren.host;

import com.landaren.mtr.MiHoYoMTRInterface;
import com.landaren.standin.MTRNetworkCheck;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Links MiHoYoMTRInterface's native methods to the stand-in of the native library MiHoYoMTRSDK
 * (stubs: MTRNetworkCheck), as loading the library would on a device.
 */
@Implements(MiHoYoMTRInterface.class)
public class ShadowMiHoYoMTRInterface {
    /** The host has no native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void EnableDebugLogger(boolean bIsOK) {
        MTRNetworkCheck.EnableDebugLogger(bIsOK);
    }

    @Implementation
    protected static int RequestMTRTaskID() {
        return MTRNetworkCheck.RequestMTRTaskID();
    }

    @Implementation
    protected static void SetMTRConfig(String strAllConfig) {
        MTRNetworkCheck.SetMTRConfig(strAllConfig);
    }

    /**
     * The result string and all seven settings, including the float receive timeout, cross
     * unchanged, so what the SDK parses is exactly what MTRNetworkCheck produced.
     */
    @Implementation
    protected static String DoMTRSync(int nTaskID, String strHost, int nSleepMilliSec, int nMTRCount, float fReceiveTimeout, int nAbortTimeoutCount, int nMaxTTL) {
        return MTRNetworkCheck.DoMTRSync(nTaskID, strHost, nSleepMilliSec, nMTRCount, fReceiveTimeout, nAbortTimeoutCount, nMaxTTL);
    }

    @Implementation
    protected static void StopMTRTask(int nTaskID) {
        MTRNetworkCheck.StopMTRTask(nTaskID);
    }

    @Implementation
    protected static int RequestUrlUsageTaskID() {
        return MTRNetworkCheck.RequestUrlUsageTaskID();
    }

    @Implementation
    protected static String CheckUrlUsageSync(int nTaskID, String strUrl, String strRefIP, int nSleepMilliSec, int nCount, float fReceiveTimeout, int nAbortTimeoutCount, boolean bAllRefIP) {
        return MTRNetworkCheck.CheckUrlUsageSync(nTaskID, strUrl, strRefIP, nSleepMilliSec, nCount, fReceiveTimeout, nAbortTimeoutCount, bAllRefIP);
    }

    @Implementation
    protected static void StopUrlUsageTask(int nTaskID) {
        MTRNetworkCheck.StopUrlUsageTask(nTaskID);
    }
}
