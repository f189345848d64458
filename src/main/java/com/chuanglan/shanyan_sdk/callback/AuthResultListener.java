/*
 * Reacts to the end of an authentication attempt. It records the outcome in the shared AUTH_STATUS
 * flag, then hands the code, the message, the timings and the fixed step number 11 to the
 * ResultReporter singleton. Failures have their message reformatted first, while successes pass
 * templateTimeUrl through unchanged.
 */
package com.chuanglan.shanyan_sdk.callback;

import android.os.SystemClock;

import com.chuanglan.shanyan_sdk.SdkConstants;
import com.chuanglan.shanyan_sdk.listener.AuthCallbacks;
import com.chuanglan.shanyan_sdk.utils.AuthUtils;

public class AuthResultListener implements AuthCallbacks {

	@Override
	public void authFailed(int code, int innerCode, String templateTimeUrl, String msg, int processName, String authType, long authBusinessEndTime, long authBusinessDuration, long authBusinessStartTime) {
		String resultMsg = AuthUtils.formatResult(innerCode, msg, templateTimeUrl);
		// Both costs are measured against the current uptime clock, so the start values are
		// expected to come from SystemClock.uptimeMillis(). costTime covers the whole business
		// run, and authTaskCost covers the span since authBusinessDuration.
		long costTime=SystemClock.uptimeMillis()-authBusinessStartTime;
		long authTaskCost =SystemClock.uptimeMillis()-authBusinessDuration;
		SdkConstants.AUTH_STATUS.set(SdkConstants.STATUS_FAILED);
		
		ResultReporter.getInstance().reportAuthResult(code, innerCode, resultMsg, msg, authType, processName, 11, SdkConstants.STATUS_FAILED, authBusinessEndTime, authTaskCost, costTime);
	}

	@Override
	public void authSuccessed(int code, int innerCode, String templateTimeUrl, String msg, int processName, String authType, long authBusinessEndTime, long authBusinessDuration, long authBusinessStartTime) {
		long costTime=SystemClock.uptimeMillis()-authBusinessStartTime;
		long authTaskCost =SystemClock.uptimeMillis()-authBusinessDuration;
		SdkConstants.AUTH_STATUS.set(SdkConstants.STATUS_SUCCESS);
	
		ResultReporter.getInstance().reportAuthResult(code, innerCode, templateTimeUrl, msg, authType, processName, 11, SdkConstants.STATUS_SUCCESS, authBusinessEndTime, authTaskCost, costTime);
	}

}
