/*
 * Wraps a CameraController and forwards the page lifecycle to it. start creates and starts the
 * controller, and each later callback checks that the controller exists before delegating. Other
 * components, such as EnvironmentComponent, report failures through notifyResult on the registry's
 * instance of this class, which passes them on to its controller.
 */
package com.alibaba.security.biometrics.build;

import android.app.Activity;
import android.view.KeyEvent;

import com.alibaba.security.biometrics.ALBiometricsEventListener;
import com.alibaba.security.biometrics.logic.view.ALBiometricsActivityParentView;
import com.alibaba.security.biometrics.service.model.params.ALBiometricsParams;
import com.alibaba.security.biometrics.theme.ALBiometricsConfig;

@ComponentInfo
public class CameraPermissionComponent extends BasePageComponent {

    /**
     * Null until start runs, which is why every forwarding method checks it first.
     */
    public CameraController cameraController;

    @Override
    public final boolean start(
            Activity activity,
            ALBiometricsParams params,
            ALBiometricsConfig config,
            ALBiometricsEventListener listener
    ) {
        // Only params is stored here, since super.start is not called; the activity is handed to
        // the controller instead.
        this.params = params;
        cameraController = new CameraController(activity);
        cameraController.start(activity, params, config, listener);
        return false;
    }

    @Override
    public final void setParentView(ALBiometricsActivityParentView parentView) {
        if (cameraController != null) {
            cameraController.setParentView(parentView);
        }
    }

    @Override
    public final boolean checkEnvironment() {
        if (cameraController != null) {
            cameraController.checkEnvironment();
        }
        // Returns false whatever the controller found, so ComponentRegistry.checkEnvironment goes
        // on to the next component.
        return false;
    }

    @Override
    public final boolean pause() {
        if (cameraController != null) {
            cameraController.pause();
        }
        return false;
    }

    @Override
    public final boolean resume() {
        if (cameraController != null) {
            cameraController.resume();
        }
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (cameraController != null) {
            cameraController.onKeyDown(keyCode, event);
        }
        // Returns true even when no controller exists, which keeps the registry's key loop going.
        return true;
    }

    private void releaseCamera() {
        if (cameraController != null && cameraController.camera != null) {
            cameraController.camera.release();
        }
    }

    private void finish() {
        if (cameraController != null) {
            cameraController.finish();
        }
    }

    /**
     * 请求结果
     * @param error 错误码
     * @param source 信息源
     * @param info 参数
     */
    public final void notifyResult(
            int error,
            String source,
            String info
    ) {
        if (cameraController != null) {
            cameraController.notifyResult(error, source, info);
        }
    }

    private void resetState() {
        if (cameraController != null) {
            cameraController.state = 0;
        }
    }

    private void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (cameraController != null) {
            if (requestCode == 1010) {
                // An empty result array counts as -1, the Android denied value; 0 is
                // PERMISSION_GRANTED.
                int result = grantResults.length > 0 ? grantResults[0] : -1;
                if (result != 0) {
                    // Denial is reported through the registry's cached instance of this class, not
                    // through this object; get creates that instance if none is cached.
                    ComponentRegistry.get(CameraPermissionComponent.class)
                            .notifyResult(
                                    -10103,
                                    "CameraPermissionComponent ERROR_DEVICE_CAMERA_NO_PERMISSION",
                                    null);
                } else {
                    // When the permission is granted, the controller is told that it is no longer
                    // denied.
                    cameraController.setPermissionDenied(false);
                }
            }
        }
    }
}
