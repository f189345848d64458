/*
 * Handles the reply to command 50203 by turning its parameters into a VivoPayInfo and passing it
 * to AuthenticManager.onPayInfoResult. The result is null unless resultCode is exactly "0".
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.LOG;

public class RemotePayOrderCallback extends Callback {
	public RemotePayOrderCallback() {
		super(50203);
	}

	@Override
	protected void doExec(Context context, boolean bIsSuccess) {
		// Runs whatever bIsSuccess is, so the manager is always notified, possibly with null.
		VivoPayInfo payInfo = buildVivoPayInfo();
		AuthenticManager.getInstance().onPayInfoResult(payInfo);
	}

	private VivoPayInfo buildVivoPayInfo() {
		String retCode = getParam("resultCode");
		LOG.d("authentic.UnionRemotePayGameOrderInfoCallback", "createVivoPayInfo retCode = " + retCode);

		// TextUtils.equals also handles a missing code, so null or "1" both give a null
		// VivoPayInfo.
		if (!TextUtils.equals(retCode, "0")) {
			return null;
		}

		VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
		builder.setAppId(this.getParam("appId"));
		// Some parameter names differ from the builder fields, such as cpOrderNumber for CpOrderNo
		// and extuid for ExtUid.
		builder.setCpOrderNo(this.getParam("cpOrderNumber"));
		builder.setProductName(this.getParam("productName"));
		builder.setProductDesc(this.getParam("productDesc"));
		builder.setOrderAmount(this.getParam("orderAmount"));
		builder.setVivoSignature(this.getParam("vivoSignature"));
		builder.setExtUid(this.getParam("extuid"));
		builder.setNotifyUrl(this.getParam("notifyUrl"));
		builder.setExpireTime(this.getParam("expireTime"));
		builder.appendExtParams("subPkgName", "com.vivo.game"); // 游戏固定为com.vivo.game
		builder.appendExtParams("payOperationType", this.getParam("payOperationType"));
		builder.setExtInfo(this.getParam("extInfo"));
		
		return builder.build();
	}
}
