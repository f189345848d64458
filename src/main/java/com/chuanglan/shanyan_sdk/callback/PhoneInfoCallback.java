/*
 * Turns the outcome of the phone-info prefetch step into stored state and reports. Both callbacks
 * stop the SDK timer, record PRE_INIT_STATUS and the preInitStatus preference, work out two
 * elapsed times on the uptime clock and report with step number 2. When processName is 4, the
 * prefetch is one part of a combined flow: a failure ends that flow through reportAuthFlowResult,
 * while a success goes on through startAuth to authentication. Exceptions are logged and
 * swallowed, so the caller never sees them.
 */
package com.chuanglan.shanyan_sdk.callback;

import android.content.Context;
import android.os.SystemClock;

import com.chuanglan.shanyan_sdk.SdkConstants;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoCallbacks;
import com.chuanglan.shanyan_sdk.tool.TaskReporter;
import com.chuanglan.shanyan_sdk.tool.AuthTaskManager;
import com.chuanglan.shanyan_sdk.utils.CacheUtils;
import com.chuanglan.shanyan_sdk.utils.AuthUtils;
import com.chuanglan.shanyan_sdk.utils.LogUtils2;
import com.chuanglan.shanyan_sdk.utils.SdkUtils;
import com.chuanglan.shanyan_sdk.utils.SpUtils;
import com.sdk.base.api.ToolUtils;

public class PhoneInfoCallback implements GetPhoneInfoCallbacks {
    private Context context;

    public PhoneInfoCallback(Context context) {
        this.context = context;
    }

    @Override
    public void getPhoneInfoFailed(int code, int innerCode, String templateTimeUrl, String msg, int processName, String authType, long authBusinessEndTime, long authBusinessDuration, long authBusinessStartTime) {
        try {
            // The reporter is prepared with this callback's context before anything else runs; the
            // success path does not make this call.
            ResultReporter.getInstance().prepare(context);
            SdkUtils.cancelTimer();
            LogUtils2.debug("ProcessShanYanLogger", "getPhoneInfoFailed innerCode", innerCode, "processName", processName, "innerDesc", msg);
            SpUtils.putBoolean(context, "preInitStatus", false);
            SdkConstants.PRE_INIT_STATUS.set(SdkConstants.STATUS_FAILED);
            String resultMsg = AuthUtils.formatFailedResult(innerCode, msg, templateTimeUrl, authType);

            long authBusinessExcuteCost = SystemClock.uptimeMillis() - authBusinessStartTime;
            long authServerTime = SystemClock.uptimeMillis() - authBusinessDuration;
            // Sets a retry window: timeend becomes now plus rx seconds, so with the default rx of
            // 3 it lies 3000 ms ahead. A failure whose msg is "cache" leaves the stored timeend
            // untouched.
            long rx = SpUtils.getLong(context, "rx", 3L);
            if (!"cache".equals(msg)) {
                SpUtils.putLong(context, "timeend", System.currentTimeMillis() + rx * 1000);
            }
            // processName 4 marks the combined prefetch-and-authenticate flow, so its failure also
            // sets AUTH_FLOW_STATUS and is reported as a flow result rather than as a phone-info
            // result.
            if (processName != 4) {
                ResultReporter.getInstance().reportPhoneInfoResult(code, innerCode, resultMsg, msg, authType, processName, 2, SdkConstants.STATUS_FAILED, authBusinessEndTime, authServerTime, authBusinessExcuteCost);
            } else {
                SdkConstants.AUTH_FLOW_STATUS.set(SdkConstants.STATUS_FAILED);
                ResultReporter.getInstance().reportAuthFlowResult(code, innerCode, resultMsg, msg, authType, processName, 2, SdkConstants.STATUS_FAILED, authBusinessEndTime, authServerTime, authBusinessExcuteCost);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.error("ExceptionShanYanTask", "getPhoneInfoFailed Exception", e);
        }
    }

    @Override
    public void getPhoneInfoSuccessed(int code, int innerCode, String templateTimeUrl, String msg, int processName, long authBusinessEndTime, long authBusinessDuration, long authBusinessStartTime) {
        try {
            SdkUtils.cancelTimer();
            LogUtils2.debug("ProcessShanYanLogger", "getPhoneInfoSuccessed innerCode", innerCode, "processName", processName, "msg", templateTimeUrl);
            SdkConstants.PRE_INIT_STATUS.set(SdkConstants.STATUS_SUCCESS);
            SpUtils.putBoolean(context, "preInitStatus", true);
            SpUtils.putBoolean(context, "preResult", true);
            CacheUtils.remove(context, "scripCache_sub");
            String resultMsg = AuthUtils.formatSuccessResult(innerCode, msg, templateTimeUrl, context);
            long authBusinessExcuteCost = SystemClock.uptimeMillis() - authBusinessStartTime;
            long authServerTime = SystemClock.uptimeMillis() - authBusinessDuration;
            if (processName != 4) {
                // Success reports carry the operator type held in SdkConstants, because this
                // callback receives no authType argument.
                ResultReporter.getInstance().reportPhoneInfoResult(code, innerCode, resultMsg, msg, SdkConstants.operatorType, processName, 2, SdkConstants.STATUS_SUCCESS, authBusinessEndTime, authServerTime, authBusinessExcuteCost);
            } else {
                // processName 4 continues straight into authentication
                TaskReporter.getInstance().report(code, innerCode, resultMsg, msg, SdkConstants.operatorType, processName, 2, SdkConstants.STATUS_SUCCESS, authBusinessEndTime, authServerTime, authBusinessExcuteCost, false, 1);
                // The three timing values are passed on unchanged, so the authentication step
                // measures against the same start points.
                startAuth(authBusinessEndTime, authBusinessDuration, authBusinessStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.error("ExceptionShanYanTask", "getPhoneInfoSuccessed Exception", e);
        }
    }

    /**
     * Marks the auth flow as running, then picks the authentication route by operator. CTCC and
     * CUCC reuse a stored access code when one exists, and any other operator type is sent through
     * startAuth as CMCC.
     */
    private void startAuth(long authBusinessEndTime, long authBusinessDuration, long authBusinessStartTime) {
        SdkConstants.AUTH_FLOW_STATUS.set(SdkConstants.STATUS_RUNNING);
        if ("CTCC".equals(SdkConstants.operatorType) || "CUCC".equals(SdkConstants.operatorType)) {
            String last_access_code = SpUtils.getString(context, "last_accessCode", "");
            if (AuthUtils.isNotEmpty(last_access_code)) {
                String gwAuth;
                if ("CTCC".equals(SdkConstants.operatorType)) {
                    gwAuth = SpUtils.getString(context, "ctcc_gwAuth", "");

                } else {
                    gwAuth = "";
                    // For CUCC the gateway value is empty, and the ToolUtils cache for this
                    // context is cleared first.
                    ToolUtils.clearCache(context);
                }
                // the first character is stored in front of the access code
                String fristAccessCode = last_access_code.substring(0, 1);
                // A stored value of "X9abc" gives fristAccessCode "X" and last_accessCode "9abc".
                // This point is only reached after AuthUtils.isNotEmpty has accepted the value.
                String last_accessCode = last_access_code.substring(1);
                AuthTaskManager.getInstance().startAuthWithAccessCode(fristAccessCode, SdkConstants.operatorType, last_accessCode, gwAuth, authBusinessEndTime, authBusinessDuration, authBusinessStartTime);
            } else {
                // Without a stored access code, the call still goes through
                // startAuthWithAccessCode, with "-1" as the first code and the literal strings
                // "accessToken" and "gwAuth".
                AuthTaskManager.getInstance().startAuthWithAccessCode("-1", SdkConstants.operatorType, "accessToken", "gwAuth", authBusinessEndTime, authBusinessDuration, authBusinessStartTime);
            }
        } else {
            AuthTaskManager.getInstance().startAuth("CMCC", authBusinessEndTime, authBusinessDuration, authBusinessStartTime);
        }
    }
}
