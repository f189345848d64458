/*
 * Runs one QQ or Qzone share through the Tencent SDK in a short-lived activity and reports the
 * outcome to ShareManager. doShare puts the share Bundle and a method code into an Intent;
 * onCreate checks them, reads the file provider name and app id from manifest metadata, creates
 * the Tencent instance and starts the chosen share. The SDK's answer comes back through
 * onActivityResult into this activity's IUiListener methods, each of which reports to ShareManager
 * or logs, then finishes the activity.
 */
package com.landaren.sora.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.landaren.sora.share.core.ShareConstants;
import com.landaren.sora.share.core.ShareManager;
import com.landaren.myssdk.share.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqResultActivity extends Activity implements IUiListener {
    private static final String KEY_SHARE_PARAMS = "share_params";
    private static final String KEY_SHARE_METHOD = "share_method";

    /**
     * Method codes carried in the Intent; any other value takes the default branch and shares to
     * QQ.
     */
    public static final int METHOD_SHARE_TO_QQ = 0;
    public static final int METHOD_SHARE_TO_QZONE = 1;
    public static final int METHOD_PUBLISH_TO_QZONE = 2;

    private Tencent mTencent;

    public static void doShare(Activity activity, Bundle params, int method) {
        Intent intent = new Intent(activity, QqResultActivity.class);
        intent.putExtra(KEY_SHARE_PARAMS, params);
        intent.putExtra(KEY_SHARE_METHOD, method);
        activity.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "参数异常");
            finish();
            return;
        }
        Bundle params = intent.getBundleExtra(KEY_SHARE_PARAMS);
        // A missing method extra means sharing to QQ.
        int method = intent.getIntExtra(KEY_SHARE_METHOD, METHOD_SHARE_TO_QQ);
        if (params == null) {
            ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "参数异常");
            finish();
            return;
        }
        String providerName = Utils.getMetaDataString(this, "ShareFileProvider");
        // Without ShareFileProvider metadata the authority is the package name plus
        // ".fileProvider".
        if (TextUtils.isEmpty(providerName)) providerName = getPackageName() + ".fileProvider";
        String appId = Utils.getMetaDataString(this, "QqAppId");
        // The first two characters of the QqAppId metadata are removed; a value of two characters
        // or fewer is kept whole and, if not empty, still used as the app id.
        if (appId != null && appId.length() > 2) {
            appId = appId.substring(2);
        }
        if (TextUtils.isEmpty(appId)) {
            ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_CALL_INIT_FIRST, "Please call init first!");
            finish();
            return;
        }
        mTencent = Tencent.createInstance(appId, this, providerName);
        // When isSupportSSOLogin returns false, no share is attempted: ShareManager gets the
        // uninstalled event and the activity closes.
        if (!mTencent.isSupportSSOLogin(this)) {
            ShareManager.dispatchUninstalled();
            finish();
            return;
        }

        // The start event is sent only after all checks above pass, so a failed check produces a
        // failure or uninstalled event with no start event before it.
        ShareManager.dispatchShareStart();
        switch (method) {
            case METHOD_SHARE_TO_QQ:
            default:
                mTencent.shareToQQ(this, params, this);
                break;
            case METHOD_SHARE_TO_QZONE:
                mTencent.shareToQzone(this, params, this);
                break;
            case METHOD_PUBLISH_TO_QZONE:
                mTencent.publishToQzone(this, params, this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled result with no data Intent is reported as success and not handed to the SDK;
        // every other result goes to Tencent.onActivityResultData, which calls the listener
        // methods below.
        if (resultCode == Activity.RESULT_CANCELED && data == null) {
            Log.d("QqShare", "resultCode == 0 && data == null, should modify share result to success!");
            onComplete(null);
        } else {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    //////////////////////////////////  IUiListener /////////////////////////////////

    @Override
    public void onComplete(Object o) {
        ShareManager.dispatchShareSuccess();
        finish();
    }

    @Override
    public void onError(UiError uiError) {
        Log.d("QQShare", uiError.toString());
        ShareManager.dispatchShareFailure(uiError.errorCode, uiError.errorMessage);
        finish();
    }

    @Override
    public void onCancel() {
        ShareManager.dispatchShareCancel();
        finish();
    }

    /**
     * A warning sends nothing to ShareManager; the activity only logs the code and closes.
     */
    @Override
    public void onWarning(int code) {
        Log.d("QQShare", "onWaring : " + code);
        finish();
    }
}
