/*
 * Runs a device environment check as a page component and reports a failing result through the
 * shared CameraPermissionComponent.
 */
package com.alibaba.security.biometrics.build;

import android.app.Activity;

import com.alibaba.security.biometrics.ALBiometricsEventListener;
import com.alibaba.security.biometrics.service.model.params.ALBiometricsParams;
import com.alibaba.security.biometrics.theme.ALBiometricsConfig;

@ComponentInfo(order = 8)
public class EnvironmentComponent extends BasePageComponent {

    protected EnvironmentChecker environmentChecker;

    @Override
    public final boolean start(Activity activity, ALBiometricsParams params, ALBiometricsConfig config,
                               ALBiometricsEventListener listener) {
        super.start(activity, params, config, listener);
        // start must run before checkEnvironment, which reads both params and this checker.
        environmentChecker = new ActivityEnvironmentChecker(activity);
        return false;
    }

    @Override
    public final boolean checkEnvironment() {
        boolean supportX86 = params.supportX86;
        if (!environmentChecker.check(supportX86)) {
            int errorCode = environmentChecker.getErrorCode();
            // The checker's error code is reported with this class's name as the source.
            ComponentRegistry.get(CameraPermissionComponent.class).notifyResult(errorCode, "EnvironmentComponent",
                    null);
            // Returning true makes ComponentRegistry.checkEnvironment skip every component ordered
            // after this one.
            return true;
        }
        return false;
    }
}
