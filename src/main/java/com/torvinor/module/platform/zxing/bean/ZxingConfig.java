package com.torvinor.module.platform.zxing.bean;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.Serializable;

/**
 * What the scanner is started with: whether it decodes the whole frame, where the decoded text
 * goes, and the words it shows. It travels as a Serializable intent extra.
 */
public class ZxingConfig implements Serializable {
    public static RuntimeDirector m__m;
    public static final long serialVersionUID = 1L;

    /**
     * false: only the framing square in the middle of the frame is decoded.
     */
    public boolean fullScreenScan = true;
    public ScanResult scanResult;
    public UINoticeWords noticeWords;

    public boolean isFullScreenScan() {
        RuntimeDirector runtimeDirector = ZxingConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (Boolean) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        RuntimeDirector runtimeDirector = ZxingConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, fullScreenScan);
            return;
        }
        this.fullScreenScan = fullScreenScan;
    }

    public ScanResult getScanResult() {
        RuntimeDirector runtimeDirector = ZxingConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (ScanResult) runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        RuntimeDirector runtimeDirector = ZxingConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, scanResult);
            return;
        }
        this.scanResult = scanResult;
    }

    public UINoticeWords getNoticeWords() {
        RuntimeDirector runtimeDirector = ZxingConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return (UINoticeWords) runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
        }
        return noticeWords;
    }

    public void setNoticeWords(UINoticeWords noticeWords) {
        RuntimeDirector runtimeDirector = ZxingConfig.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, noticeWords);
            return;
        }
        this.noticeWords = noticeWords;
    }

    /**
     * Receives each decoded text; the scanner waits until scanFinish hears onValid (it closes) or
     * onInvalid (it scans again).
     */
    public interface ScanResult extends Serializable {
        void onScanResult(String result, ScanFinish scanFinish);
    }

    public interface ScanFinish {
        void onValid();

        void onInvalid();
    }
}
