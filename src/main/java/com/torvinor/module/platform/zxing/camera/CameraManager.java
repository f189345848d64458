/*
 * Drives the camera side of the scan loop. openDriver reads the resolution and sets previewing.
 * requestPreviewFrame gives the caller's handler and message to the one shared PreviewCallback,
 * then asks CameraFeed for a frame, and closeDriver clears both. buildLuminanceSource crops a
 * frame's bytes to the rectangle getFramingRect picks, so the decoder sees only that region. Each
 * public method first checks the static RuntimeDirector for a redirect under its own index.
 */
package com.torvinor.module.platform.zxing.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.landaren.standin.camera.CameraFeed;

/**
 * Opens the camera and hands its preview frames, one a request, to the decoder.
 */
public final class CameraManager {
    public static RuntimeDirector m__m;

    public final CameraConfigurationManager configManager;
    public final PreviewCallback previewCallback;
    /**
     * Gates requestPreviewFrame. It is false before openDriver and after closeDriver, and requests
     * made then are dropped with no callback.
     */
    public boolean previewing;

    public CameraManager() {
        this.configManager = new CameraConfigurationManager();
        // One PreviewCallback, holding both managers, is reused for every frame request; only its
        // handler and message change.
        this.previewCallback = new PreviewCallback(configManager, this);
    }

    public void openDriver() {
        RuntimeDirector m__m = CameraManager.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        configManager.initFromCameraParameters();
        previewing = true;
    }

    public void closeDriver() {
        RuntimeDirector m__m = CameraManager.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        previewing = false;
        // Passing null with message 0 detaches the handler that requestPreviewFrame last set.
        previewCallback.setHandler(null, 0);
    }

    /**
     * The next preview frame goes to handler as message what (see PreviewCallback).
     */
    public void requestPreviewFrame(Handler handler, int message) {
        RuntimeDirector m__m = CameraManager.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, handler, message);
            return;
        }
        if (previewing) {
            previewCallback.setHandler(handler, message);
            CameraFeed.requestFrame(previewCallback);
        }
    }

    /**
     * The part of the preview to decode: the whole frame, or the centred square of three quarters
     * of its shorter side.
     */
    public Rect getFramingRect(int width, int height, boolean fullScreen) {
        RuntimeDirector m__m = CameraManager.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (Rect) m__m.invocationDispatch(3, this, width, height, fullScreen);
        }
        if (fullScreen) {
            return new Rect(0, 0, width, height);
        }
        // Example: width 640 and height 480 give side 360, left 140 and top 60, so the rect is
        // (140, 60, 500, 420). Integer division drops odd leftovers.
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, boolean fullScreen) {
        RuntimeDirector m__m = CameraManager.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            return (PlanarYUVLuminanceSource) m__m.invocationDispatch(4, this, data, width, height, fullScreen);
        }
        Rect rect = getFramingRect(width, height, fullScreen);
        // The false argument means the crop is not mirrored. PlanarYUVLuminanceSource rejects a
        // crop rectangle that runs past width by height.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
