/*
 * Runs a fixed chain of authentication steps, each of which is handed this chain as its listener.
 * Every onStepCompleted call starts the step at currentStep and advances the index, and once the
 * index passes the last step, callback.verifyOk fires. A first onStepCompleted call with
 * currentStep at 0 starts the chain. The getters expose the session values passed to create to the
 * steps.
 */
package com.vivo.sdkplugin;

import android.app.Activity;

import com.vivo.sdkplugin.auth.AuthStep;
import com.vivo.sdkplugin.auth.IdentityCheckStep;
import com.vivo.sdkplugin.auth.NetworkCheckStep;
import com.vivo.sdkplugin.auth.RealNameStep;
import com.vivo.unionsdk.open.AuthenticCallback;

import java.util.ArrayList;
import java.util.List;

public class VerifyChain implements AuthStep.AuthStepListener {

    private int currentStep = 0;
    private List<AuthStep> steps = new ArrayList<>();

    private AuthenticCallback callback;
    private Activity activity;
    private String accessToken;
    private String uuid;
    private String openId;
    private String clientPkg;

    private VerifyChain(AuthenticCallback callback, Activity activity, String openId, String accessToken, String uuid, String clientPkg) {
        this.callback = callback;
        this.activity = activity;
        this.openId = openId;
        this.accessToken = accessToken;
        this.uuid = uuid;
        this.clientPkg = clientPkg;
    }

    @Override
    public void onStepCompleted() {
        // With the three steps from create, the fourth onStepCompleted call, at index 3, is the
        // one that reports success.
        if (currentStep == steps.size()) {
            callback.verifyOk();
            return;
        }
        // The index is advanced before execute, so a step that calls back synchronously inside
        // execute moves on to the next step, not the same one.
        AuthStep step = steps.get(currentStep++);
        step.execute(this);
    }

    /**
     * The order of the adds is the run order: identity check, then network check, then real-name
     * step.
     */
    public static VerifyChain create(AuthenticCallback callback, Activity activity, String openId, String accessToken, String uuid, String clientPkg) {
        VerifyChain chain = new VerifyChain(callback, activity, openId, accessToken, uuid, clientPkg);
        chain.steps.add(new IdentityCheckStep());
        chain.steps.add(new NetworkCheckStep());
        chain.steps.add(new RealNameStep());
        return chain;
    }

    public Activity getActivity() {
        return activity;
    }


    public String getAccessToken() {
        return accessToken;
    }

    public AuthenticCallback getCallback() {
        return callback;
    }

    public String getUuid() {
        return uuid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getClientPkg() {
        return clientPkg;
    }
}
