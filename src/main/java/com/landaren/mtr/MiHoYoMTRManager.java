/*
 * Wraps the native MTR interface for callers. DoMTR and CheckUrlUsage first get a task ID from
 * native code, then run the blocking Sync call on a new thread and pass its result string to the
 * callback. They return the ID at once, so the caller can hand it to the matching Stop method.
 * GetDNSInfo separately collects the DNS server addresses of every network that
 * ConnectivityManager reports and returns them as a JSON string.
 */
package com.landaren.mtr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiHoYoMTRManager {
    public static void EnableDebugLogger(boolean bIsOK) {
        MiHoYoMTRInterface.EnableDebugLogger(bIsOK);
    }

    public static void SetMTRConfig(String strAllConfig) {
        MiHoYoMTRInterface.SetMTRConfig(strAllConfig);
    }

    public static int DoMTR(String strHost, int nSleepMilliSec, int nMTRCount, float fReceiveTimeout, int nAbortTimeoutCount, int nMaxTTL, MiHoYoMTRCallback callback){
        int nTaskID;
        // The ID is fetched before the thread starts, so the same value is both returned to the
        // caller and passed to DoMTRSync, which lets StopMTRTask reach this run.
        nTaskID = MiHoYoMTRInterface.RequestMTRTaskID();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                String strMTRResult;
                strMTRResult = MiHoYoMTRInterface.DoMTRSync(nTaskID, strHost, nSleepMilliSec, nMTRCount, fReceiveTimeout, nAbortTimeoutCount, nMaxTTL);
                // A null callback is allowed: the task still runs, but its result is discarded.
                if(callback != null) {
                    // Invoked on the worker thread, not on the thread that called DoMTR, so
                    // callers must hop threads themselves if they touch the UI.
                    callback.MTRCallback(nTaskID, strMTRResult);
                }
            }
        };
        // Each call starts its own thread, and nothing here limits how many run at once.
        new Thread(task).start();

        return nTaskID;
    }

    public static void StopMTRTask(int nTaskID) {
        MiHoYoMTRInterface.StopMTRTask(nTaskID);
    }

    public static int CheckUrlUsage(String strUrl, String strRefIP, int nSleepMilliSec, int nCount, float fReceiveTimeout, int nAbortTimeoutCount, boolean bAllRefIP, MiHoYoMTRCallback callback) {
        int nTaskID;
        // Follows the same pattern as DoMTR, but the ID comes from the URL usage side of the
        // native library and is stopped with StopUrlUsageTask.
        nTaskID = MiHoYoMTRInterface.RequestUrlUsageTaskID();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                String strUrlUsageResult;
                strUrlUsageResult = MiHoYoMTRInterface.CheckUrlUsageSync(nTaskID, strUrl, strRefIP, nSleepMilliSec, nCount, fReceiveTimeout, nAbortTimeoutCount, bAllRefIP);
                if(callback != null) {
                    callback.UrlUsageCallback(nTaskID, strUrlUsageResult);
                }
            }
        };
        new Thread(task).start();

        return nTaskID;
    }

    public static void StopUrlUsageTask(int nTaskID) {
        MiHoYoMTRInterface.StopUrlUsageTask(nTaskID);
    }

    public static String GetDNSInfo(Context context) {
        String strDNSInfo = "";

        // A null context returns the empty string, and so does an API level below M (23), because
        // the branch below is then skipped.
        if(context == null) {
            return strDNSInfo;
        }

        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            JSONObject dnsInfo = new JSONObject();
            JSONArray dnssJSONArray = new JSONArray();
            // Tracks the addresses already added, so a DNS server shared by several networks
            // appears once, in first-seen order.
            Set<String> dnsSet = new HashSet<>();
            Network[] networks = connectivityManager.getAllNetworks();
            int nNetworksNum = networks.length;
            String strLogTag = "GetDNSInfo";

            for (int nIndex = 0; nIndex < nNetworksNum; nIndex++) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(networks[nIndex]);
                // A network can vanish between getAllNetworks and this lookup, which yields null,
                // so that network is skipped.
                if (linkProperties == null) {
                    continue;
                }
                List<InetAddress> dnses = linkProperties.getDnsServers();
                for (InetAddress dns : dnses) {
                    String dnsInfoString = dns.getHostAddress();
                    if (!dnsSet.contains(dnsInfoString)) {
                        dnssJSONArray.put(dnsInfoString);
                        dnsSet.add(dnsInfoString);
                        Log.d(strLogTag, "add " + dnsInfoString);
                    } else {
                        Log.d(strLogTag, dnsInfoString + " is added.");
                    }
                }
            }

            try {
                // The result is {"DNSs":[...]} holding host address strings; with no networks or
                // no servers it is {"DNSs":[]}.
                dnsInfo.put("DNSs", dnssJSONArray);
            } catch (JSONException e) {

            }

            strDNSInfo = dnsInfo.toString();
        }
        return strDNSInfo;
    }

}
