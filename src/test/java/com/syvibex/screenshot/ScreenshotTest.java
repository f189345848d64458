/*
 * Tests two capture paths over the game's screen: PixelCopier reading a SurfaceView's pixels, and
 * ScreenShotTool capturing through a media projection. The first test adds a 400×200
 * GameSurfaceView under the content view, copies it at half scale, then saves it at full scale as
 * a JPEG, and checks sizes and the red and blue halves. The second plays the system's part: it
 * answers the consent request with a Projection binder, starts the service the tool asks for, and
 * compares the virtual display's size with the screen's. Native graphics mode makes drawing and
 * copying produce real pixels.
 */
package com.syvibex.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.PermissionEnforcer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.syvibex.screenshot.mediaprojection.ScreenShotService;
import com.syvibex.screenshot.mediaprojection.ScreenShotTool;
import com.syvibex.screenshot.pixelcopy.PixelCopier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;

/**
 * Screenshots of the game's view. The device's part is given here: the engine's SurfaceView with a
 * valid Surface (Robolectric's own SurfaceView holder has none) that shows the frame the engine drew,
 * and the system's consent to a screen capture with its projection.
 */
@RunWith(GameHostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    /** The engine's view: left half red, right half blue, on a Surface that is valid. */
    static class GameSurfaceView extends SurfaceView {
        /**
         * One ImageReader image of the same 400×200 size as the layout below supplies the Surface.
         */
        final Surface surface = ImageReader.newInstance(400, 200, PixelFormat.RGBA_8888, 1).getSurface();
        /**
         * Only getSurface is replaced; getHolder returns this holder, so a caller reading the
         * view's surface gets the ImageReader's.
         */
        final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        GameSurfaceView(Context context) {
            super(context);
            // SurfaceView turns drawing off by default; this lets draw run so the view has
            // content.
            setWillNotDraw(false);
        }

        @Override
        public SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawColor(Color.BLUE);
            Paint red = new Paint();
            red.setColor(Color.RED);
            // Red covers x from 0 to half the width, 0 to 200 of 400, over the blue fill.
            canvas.drawRect(0, 0, getWidth() / 2f, getHeight(), red);
        }
    }

    @Test
    public void pixelCopierCopiesTheGameViewAndSavesAJpeg() throws Exception {
        ViewGroup player = (ViewGroup) GameHost.openGame().findViewById(android.R.id.content);
        GameSurfaceView view = new GameSurfaceView(GameHost.game());
        ((ViewGroup) player.getChildAt(0)).addView(view, new FrameLayout.LayoutParams(400, 200));
        GameHost.settle();

        // Scale 0.5 turns 400×200 into 200×100, with red and blue meeting at x=100, so x=20 is red
        // and x=180 blue.
        Bitmap half = PixelCopier.captureBitmap(view, 0.5f);
        assertEquals(200, half.getWidth());
        assertEquals(100, half.getHeight());
        assertEquals(Color.RED, half.getPixel(20, 50));
        assertEquals(Color.BLUE, half.getPixel(180, 50));

        File jpeg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        PixelCopier.captureAndSave(view, 1f, jpeg.getPath());
        // Joins any live thread with this name for up to 5 s each before the file is read.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("UWA_T_PixelCopier")) {
                t.join(5000);
            }
        }
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(400, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // JPEG is lossy, so colours are checked with margins: red above 240 and blue below 16 at
        // x=50, the reverse at x=350.
        assertTrue(Color.red(saved.getPixel(50, 100)) > 240 && Color.blue(saved.getPixel(50, 100)) < 16);
        assertTrue(Color.blue(saved.getPixel(350, 100)) > 240 && Color.red(saved.getPixel(350, 100)) < 16);
    }

    /** The system's screen capture: its consent screen answers OK with a projection the test holds. */
    static class Projection extends IMediaProjection.Stub {
        Projection() {
            // The stub's constructor takes a PermissionEnforcer, built on the application.
            super(new PermissionEnforcer(RuntimeEnvironment.getApplication()));
        }
        @Override public void start(IMediaProjectionCallback callback) {}
        @Override public void stop() {}
        @Override public boolean canProjectAudio() { return false; }
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback callback) {}
        @Override public void unregisterCallback(IMediaProjectionCallback callback) {}
        @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
        @Override public void setTaskId(int taskId) {}
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) {}
    }

    @Test
    public void screenShotToolProjectsTheScreenOntoADisplayOfTheAskedSize() throws Exception {
        Activity game = GameHost.openGame();
        ScreenShotTool tool = ScreenShotTool.getInstance();
        tool.setup(game, 0.5f);
        GameHost.settle();

        // setup started the consent screen for a result; its intent lets the result be matched to
        // that request.
        Intent consent = shadowOf(game).getNextStartedActivityForResult().intent;
        Bundle granted = new Bundle();
        // The result intent carries the projection binder under EXTRA_MEDIA_PROJECTION.
        granted.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection());
        shadowOf(game).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(granted));
        // After the OK result the tool starts ScreenShotService; the test creates that service
        // itself and delivers the start with flags 0 and start id 1.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ScreenShotService.class, start).create().startCommand(0, 1);

        DisplayMetrics metrics = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Display shown = null;
        for (Display display : game.getSystemService(DisplayManager.class).getDisplays()) {
            // The tool's display is found by name; if several match, the last one wins.
            if (display.getName().equals("UWA_ScreenShot")) {
                shown = display;
            }
        }
        Point size = new Point();
        shown.getRealSize(size);
        // Scale 0.5 halves each side with integer division, e.g. real metrics of 1080×1920 expect
        // 540×960.
        assertEquals(new Point(metrics.widthPixels / 2, metrics.heightPixels / 2), size);
        // no frame has reached its reader yet
        assertNull(tool.captureBitmap());
        tool.stop();
    }
}
