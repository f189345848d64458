/*
 * Receives camera preview frames and forwards each one to a handler as a message carrying the
 * camera resolution and the raw frame bytes. Frames are only logged until setHandler supplies a
 * handler and the configuration manager reports a resolution. A frame is dropped when a message
 * with the same code is still pending. Each method first checks the static director and, when it
 * redirects that method's index, passes the call to it and returns without running its own body.
 */
package com.torvinor.module.platform.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * 屏幕预览
 */
public final class PreviewCallback implements Camera.PreviewCallback {
    /**
     * Shared by all instances; while it is null, every method runs its own body.
     */
    public static RuntimeDirector m__m;
    public static final String TAG = PreviewCallback.class.getSimpleName();

    public final CameraConfigurationManager configManager;

    public CameraManager cameraManager;
    public Handler previewHandler;
    /**
     * Used both to build outgoing messages and to test whether one is still pending.
     */
    public int previewMessage;

    public PreviewCallback(CameraConfigurationManager configManager, CameraManager cameraManager) {
        this.configManager = configManager;
        this.cameraManager = cameraManager;
    }

    /**
     * Takes effect from the next frame; passing a null handler stops forwarding.
     */
    public void setHandler(Handler previewHandler, int previewMessage) {
        RuntimeDirector m__m = PreviewCallback.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, previewHandler, previewMessage);
            return;
        }

        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        RuntimeDirector m__m = PreviewCallback.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, data, camera);
            return;
        }

        LogUtils.i(TAG + "onPreviewFrame");
        if (data == null) {
            return;
        }
        Point cameraResolution = configManager.getCameraResolution();
        // A local copy means the null check and the later send use the same handler, even if
        // setHandler runs in between.
        Handler thePreviewHandler = previewHandler;
        if (cameraResolution != null && thePreviewHandler != null) {
            // Skip this frame while a previous one is still queued for decoding
            if (thePreviewHandler.hasMessages(previewMessage)) {
                LogUtils.i(TAG + "preview decode doing");
            } else {
                // The width goes in arg1, the height in arg2 and the frame bytes in obj, so a
                // 1920x1080 resolution arrives as arg1 1920 and arg2 1080.
                Message message = thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x,
                        cameraResolution.y, data);
                message.sendToTarget();
            }
        } else {
            LogUtils.i(TAG + "Got preview callback, but no handler or resolution available");
        }
    }

}
