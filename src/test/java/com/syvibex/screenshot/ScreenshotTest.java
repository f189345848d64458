package com.syvibex.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.syvibex.screenshot.pixelcopy.PixelCopier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;

/**
 * Screenshots of the game's view. The device's part is given here: the engine's SurfaceView with a
 * valid Surface (Robolectric's own SurfaceView holder has none) that shows the frame the engine drew.
 */
@RunWith(GameHostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    /** The engine's view: left half red, right half blue, on a Surface that is valid. */
    static class GameSurfaceView extends SurfaceView {
        final Surface surface = ImageReader.newInstance(400, 200, PixelFormat.RGBA_8888, 1).getSurface();
        final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        GameSurfaceView(Context context) {
            super(context);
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
            canvas.drawRect(0, 0, getWidth() / 2f, getHeight(), red);
        }
    }

    @Test
    public void pixelCopierCopiesTheGameViewAndSavesAJpeg() throws Exception {
        ViewGroup player = (ViewGroup) GameHost.openGame().findViewById(android.R.id.content);
        GameSurfaceView view = new GameSurfaceView(GameHost.game());
        ((ViewGroup) player.getChildAt(0)).addView(view, new FrameLayout.LayoutParams(400, 200));
        GameHost.settle();

        Bitmap half = PixelCopier.captureBitmap(view, 0.5f);
        assertEquals(200, half.getWidth());
        assertEquals(100, half.getHeight());
        assertEquals(Color.RED, half.getPixel(20, 50));
        assertEquals(Color.BLUE, half.getPixel(180, 50));

        File jpeg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        PixelCopier.captureAndSave(view, 1f, jpeg.getPath());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("UWA_T_PixelCopier")) {
                t.join(5000);
            }
        }
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(400, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertTrue(Color.red(saved.getPixel(50, 100)) > 240 && Color.blue(saved.getPixel(50, 100)) < 16);
        assertTrue(Color.blue(saved.getPixel(350, 100)) > 240 && Color.red(saved.getPixel(350, 100)) < 16);
    }
}
