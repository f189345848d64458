package com.torvinor.module.platform.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.landaRen.support.utils.ReflectionUtils;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.camera.CameraFeed;
import com.torvinor.module.platform.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The QR scanner, started as QRManager starts it, over the stand-in camera's frames. */
@RunWith(GameHostRunner.class)
public class CaptureActivityTest {

    /**
     * Each entry is the argument array of one ScanResult call, in call order.
     */
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    /**
     * Set to false before scannerIntent runs to leave the camera permission ungranted.
     */
    private boolean cameraAllowed = true;

    @After
    public void tearDown() {
        System.clearProperty(CameraFeed.IMAGE_SETTING);
    }

    /**
     * Joins Serializable to the handler so the proxy built on it can be carried inside the config,
     * which goes into the intent as a Serializable extra.
     */
    interface Handler extends InvocationHandler, Serializable { }

    /** The intent QRManager.open builds, through the same reflection. */
    private Intent scannerIntent(Activity game) {
        Class<?> clz = ReflectionUtils.getClass("com.torvinor.module.platform.zxing.android.CaptureActivity");
        Intent intent = new Intent(game, clz);
        Object config = ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.ZxingConfig");
        ReflectionUtils.invokeMethod(config, "setFullScreenScan", new Class<?>[]{Boolean.TYPE}, new Object[]{false});
        // Every method called on the proxy records its arguments and returns null.
        Handler handler = (proxy, method, args) -> {
            results.add(args);
            return null;
        };
        ReflectionUtils.invokeMethod(config, "setScanResult",
                new Class<?>[]{ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.ZxingConfig$ScanResult")},
                new Object[]{ReflectionUtils.newInstanceInterface(getClass().getClassLoader(),
                        "com.torvinor.module.platform.zxing.bean.ZxingConfig$ScanResult", handler)});
        // Seven texts for the UINoticeWords constructor, matched by seven String parameter types;
        // Cancel is the label the refused-camera test clicks.
        String[] words = {"Scan", "Settings", "Put the code in the frame", "Camera", "Allow the camera", "Cancel", "Camera needed"};
        Class<?>[] types = new Class<?>[7];
        java.util.Arrays.fill(types, String.class);
        ReflectionUtils.invokeMethod(config, "setNoticeWords",
                new Class<?>[]{ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.UINoticeWords")},
                new Object[]{ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.UINoticeWords", types, words)});
        String key = (String) ReflectionUtils.getStaticFieldValue(
                "com.torvinor.module.platform.zxing.common.Constant", "INTENT_ZXING_CONFIG");
        // The config goes into the intent under the key read from the scanner's own constant, so
        // the name cannot drift from what the scanner reads.
        intent.putExtra(key, (Serializable) config);
        // Started from the game so the shadow records the intent; the permission is granted
        // afterwards, before the tests build the activity.
        game.startActivity(intent);
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The recorded intent, which the tests hand to Robolectric.buildActivity.
        return shadowOf(game).getNextStartedActivity();
    }

    /** A 400x400 scene with text's QR code (made by zxing's encoder) in its middle. */
    private static void scene(File file, String text) throws Exception {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 400);
        g.setColor(Color.BLACK);
        if (text != null) {
            // A 240x240 code drawn pixel by pixel at offset 80, which leaves an 80-pixel white
            // margin on every side of the 400x400 image (80 + 240 = 320).
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (matrix.get(x, y)) {
                        g.fillRect(80 + x, 80 + y, 1, 1);
                    }
                }
            }
        } else {
            // something that is no code: stripes and a blot
            for (int x = 0; x < 400; x += 40) {
                // Ten 15-pixel stripes, one every 40 pixels from 0 to 360.
                g.fillRect(x, 0, 15, 400);
            }
            g.fillOval(150, 150, 100, 80);
        }
        g.dispose();
        ImageIO.write(image, "png", file);
        file.deleteOnExit();
        System.setProperty(CameraFeed.IMAGE_SETTING, file.getAbsolutePath());
    }

    /** Runs the main looper (with its clock) until the scanner has handed back count results. */
    private void awaitResults(int count, long maxMs) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (results.size() < count && System.currentTimeMillis() < end) {
            // Each step moves the main looper's clock by the retry delay so a pending retry runs,
            // and the short real sleep lets time pass between checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(CaptureActivity.RETRY_DELAY_MS));
            Thread.sleep(20);
        }
        // A last idle runs whatever the final step queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrCodeSeenByTheCameraIsDecodedAndHandedBackThenValidClosesTheScanner() throws Exception {
        Activity game = GameHost.openGame();
        File image = File.createTempFile("scan", ".png");
        String text = "https://qr.example/login?app_id=1&ticket=abc123&app_name=Game";
        scene(image, text);

        Intent intent = scannerIntent(game);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // Up to ten seconds, but the loop ends as soon as one result is in.
        awaitResults(1, 10000);

        assertEquals(1, results.size());
        assertEquals(text, results.get(0)[0]);
        // Handing back a result does not close the scanner; only the onValid call below does.
        assertFalse(controller.get().isFinishing());
        // onValid takes no arguments, hence the null types and values.
        ReflectionUtils.invokeMethod(results.get(0)[1], "onValid", null, null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void unreadableFramesAreDroppedAndInvalidScansAgain() throws Exception {
        Activity game = GameHost.openGame();
        File image = File.createTempFile("noqr", ".png");
        scene(image, null);

        ActivityController<CaptureActivity> controller =
                Robolectric.buildActivity(CaptureActivity.class, scannerIntent(game)).setup();
        // A short wait: with no code in the frames, this only shows that nothing comes back within
        // 1.5 seconds.
        awaitResults(1, 1500);
        // no code: nothing handed back, the scanner still looks
        assertTrue(results.isEmpty());
        assertFalse(controller.get().isFinishing());

        // The same file is rewritten with a code, and the running scanner picks it up on a later
        // retry.
        scene(image, "not-a-login-code");
        awaitResults(1, 10000);
        assertEquals("not-a-login-code", results.get(0)[0]);
        // the caller rejects it: the scanner scans again and sees the code anew
        ReflectionUtils.invokeMethod(results.get(0)[1], "onInvalid", null, null);
        // A second result for the same code shows that scanning resumed after onInvalid.
        awaitResults(2, 10000);
        assertEquals(2, results.size());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void refusedCameraOffersTheSettingsAndCancelCloses() throws Exception {
        // Must be set before scannerIntent, which grants the permission only while this is true.
        cameraAllowed = false;
        Activity game = GameHost.openGame();
        scene(File.createTempFile("scan", ".png"), "never-seen");

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scannerIntent(game)).setup().get();
        // Building the activity requests the camera permission, since none was granted.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand, under the scanner's own request code.
        scanner.onRequestPermissionsResult(CaptureActivity.REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the denial the scanner is not scanning.
        assertFalse(scanner.scanning);

        // Cancel is one of the notice words given to the config; clicking it closes the scanner
        // and hands back no result.
        GameHost.click("Cancel");
        assertTrue(scanner.isFinishing());
        assertTrue(results.isEmpty());
    }
}
