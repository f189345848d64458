/*
 * Handles the reply to command 50202 by parsing authenticResultCode as an integer and passing it
 * to AuthenticManager.onAuthenticStatusResult. A failed command reports nothing.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.utils.LOG;

public class QueryAuthenticStatusCallback extends Callback {
	public QueryAuthenticStatusCallback() {
		super(50202);
	}

	@Override
	protected void doExec(Context context, boolean bIsSuccess) {
		if (bIsSuccess) {
			// 未取得结果时为103，解析失败时为104
			int resultCode = 103;
			try {
				String authenticOriginCode = this.getParam("authenticOriginCode");
				String authenticResultCode = this.getParam("authenticResultCode");
				LOG.d("Authentic.QueryAuthenticStatusCallback", "doExec: origin = " + authenticOriginCode + "; result = " + authenticResultCode);
				// A missing or non-numeric value throws here, for example null or "abc", and is
				// reported as 104.
				resultCode = Integer.valueOf(authenticResultCode);
			} catch (Exception e) {
				resultCode = 104;
				LOG.e("Authentic.QueryAuthenticStatusCallback", "parser result is error. " + e);
			} finally {
				// Running in finally means a code is reported whether or not parsing succeeded.
				AuthenticManager.getInstance().onAuthenticStatusResult(resultCode);
			}
		}
	}
}
