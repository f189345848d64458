/*
 * Runs a camera QR scan: the main thread opens the camera and requests a preview frame, which
 * reaches the decode HandlerThread as a MSG_DECODE message, and decode posts its outcome back to
 * mainHandler. A found text halts frame requests until the ScanResult answers; an empty frame
 * requests the next one after RETRY_DELAY_MS. The scanning flag ends this loop after onPause. When
 * m__m is set and its isRedirect returns true for a method's index, that method passes its
 * arguments to invocationDispatch instead of running its body.
 */
package com.torvinor.module.platform.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.torvinor.module.platform.zxing.bean.UINoticeWords;
import com.torvinor.module.platform.zxing.bean.ZxingConfig;
import com.torvinor.module.platform.zxing.camera.CameraManager;
import com.torvinor.module.platform.zxing.common.Constant;
import com.torvinor.module.platform.zxing.view.TwoBottomBtnDialog;
import com.torvinor.module.platform.zxing.view.ViewfinderResultPointCallback;
import com.torvinor.module.platform.zxing.view.ViewfinderView;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner: previews the camera, decodes its frames with zxing on a thread of its own, and
 * hands the first text found to the ZxingConfig's ScanResult. It then waits: onValid closes it,
 * onInvalid makes it scan again. A frame with no readable code is dropped and the next one asked
 * for.
 */
public class CaptureActivity extends Activity {
    public static RuntimeDirector m__m;

    /**
     * MSG_DECODE is the what of a frame message and REQUEST_CAMERA the permission request code;
     * they share the value 1 but are used in separate places, so they do not collide.
     */
    public static final int MSG_DECODE = 1;
    public static final int REQUEST_CAMERA = 1;
    /**
     * Pause between a frame with no code and the next request.
     */
    public static final long RETRY_DELAY_MS = 100L;

    public ZxingConfig config;
    public CameraManager cameraManager;
    public ViewfinderView viewfinderView;
    public HandlerThread decodeThread;
    public Handler decodeHandler;
    /**
     * Every result and retry is posted here, so handleDecode and restartPreview run on the main
     * thread; onPause clears anything still pending.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One reader for the activity: hints are set once in onCreate, then it is used by decode on
     * the decode thread, which handles one message at a time.
     */
    public final MultiFormatReader reader = new MultiFormatReader();
    public boolean scanning;
    /**
     * Lets onResume request the permission at most once per activity instance, so a refusal does
     * not reopen the system dialog on every resume.
     */
    public boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 0 here; every method but label has its own index from 0 to 7, and super.onCreate
        // has already run before the check.
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, savedInstanceState);
            return;
        }
        // handleDecode closes the scanner when the config has no ScanResult.
        config = (ZxingConfig) getIntent().getSerializableExtra(Constant.INTENT_ZXING_CONFIG);
        if (config == null) {
            config = new ZxingConfig();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewfinderView = new ViewfinderView(this);
        root.addView(viewfinderView);
        UINoticeWords words = config.getNoticeWords();
        if (words != null) {
            root.addView(label(words.getTitle(), 20), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            root.addView(label(words.getScanNotice(), 14), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setContentView(root);

        // Restricts decoding to QR codes read as UTF-8, and lets ViewfinderResultPointCallback
        // hand the points found in each frame to viewfinderView.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        reader.setHints(hints);

        cameraManager = new CameraManager();
        // Decoding runs on its own looper so the main thread stays free; onDestroy quits it.
        decodeThread = new HandlerThread("zxing-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A frame arrives as the byte array in obj, with its width in arg1 and its height
                // in arg2.
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
    }

    private TextView label(String text, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 40, 0, 40);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        // Without the camera permission it is asked for once; a refusal offers the settings.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            return;
        }
        // Opens the camera, allows retries and asks for the first frame; onPause closes the camera
        // again.
        cameraManager.openDriver();
        scanning = true;
        cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, requestCode, permissions, grantResults);
            return;
        }
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // With the grant, scanning starts at once, in the same way as onResume.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraManager.openDriver();
            scanning = true;
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
            return;
        }
        // A refusal shows a two-button dialog: the right button opens this app's system settings
        // page, and the other closes the scanner.
        UINoticeWords words = config.getNoticeWords();
        new TwoBottomBtnDialog(this, which -> {
            if (which == TwoBottomBtnDialog.RIGHT) {
                // back from the settings, onResume asks no more but checks again
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            } else {
                finish();
            }
        }, words == null ? null : words.getSettingNotice(),
                words == null ? null : words.getCancel(),
                words == null ? null : words.getGoSetting()).show();
    }

    @Override
    protected void onPause() {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        } else {
            // Clearing scanning first makes any result or retry still coming from the decode
            // thread do nothing; pending main-thread posts are dropped and the camera is released.
            scanning = false;
            mainHandler.removeCallbacksAndMessages(null);
            cameraManager.closeDriver();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
        } else {
            // quit ends the decode looper and drops messages still queued.
            decodeThread.quit();
        }
        super.onDestroy();
    }

    /**
     * On the decode thread: a found code goes to the main thread, else the next frame is asked for.
     */
    public void decode(byte[] data, int width, int height) {
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, data, width, height);
            return;
        }
        // Any exception means no code in this frame and leaves rawResult null; reset in finally
        // clears the reader's state before the next frame either way.
        Result rawResult = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    cameraManager.buildLuminanceSource(data, width, height, config.isFullScreenScan())));
            rawResult = reader.decodeWithState(bitmap);
        } catch (Exception e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        final Result result = rawResult;
        mainHandler.post(() -> {
            if (result != null) {
                handleDecode(result);
            }
        });
        if (result == null) {
            // With nothing found, the next frame is asked for after 100 ms; a found result asks
            // for none, so frames stop until onInvalid restarts them.
            mainHandler.postDelayed(this::restartPreview, RETRY_DELAY_MS);
        }
    }

    public void restartPreview() {
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        // False after onPause or while a result awaits its answer, in which case no frame is
        // requested and the loop ends.
        if (scanning) {
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    /**
     * The text goes to the ScanResult, which answers through the ScanFinish; with none the scanner
     * closes.
     */
    public void handleDecode(Result result) {
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, result);
            return;
        }
        // A result that lands after onPause, or while an earlier one is being answered, is
        // ignored; clearing the flag keeps scanning off until onInvalid.
        if (!scanning) {
            return;
        }
        scanning = false;
        ZxingConfig.ScanResult scanResult = config.getScanResult();
        if (scanResult == null) {
            finish();
            return;
        }
        // A frame with a code calls onScanResult with its text; onValid then finishes the
        // activity, and onInvalid sets scanning and requests the next frame.
        scanResult.onScanResult(result.getText(), new ZxingConfig.ScanFinish() {
            @Override
            public void onValid() {
                finish();
            }

            @Override
            public void onInvalid() {
                scanning = true;
                restartPreview();
            }
        });
    }
}
