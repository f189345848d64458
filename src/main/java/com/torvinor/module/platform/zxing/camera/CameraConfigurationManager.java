/*
 * Keeps the camera's preview resolution as a Point. initFromCameraParameters fills it from
 * CameraFeed.resolution(), and getCameraResolution reads it back. Until the first init call, the
 * getter returns null.
 */
package com.torvinor.module.platform.zxing.camera;

import android.graphics.Point;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.landaren.standin.camera.CameraFeed;

/**
 * The camera's preview resolution, read when the camera is opened.
 */
public final class CameraConfigurationManager {
    public static RuntimeDirector m__m;

    public Point cameraResolution;

    public void initFromCameraParameters() {
        RuntimeDirector m__m = CameraConfigurationManager.m__m;
        // Index 0 is this method. When the static RuntimeDirector reports a redirect for it,
        // invocationDispatch runs instead and cameraResolution is left unchanged.
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        cameraResolution = CameraFeed.resolution();
    }

    public Point getCameraResolution() {
        RuntimeDirector m__m = CameraConfigurationManager.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (Point) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
        return cameraResolution;
    }
}
