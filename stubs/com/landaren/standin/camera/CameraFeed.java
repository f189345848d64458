package com.landaren.standin.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the device camera the QR scanner previews (a host without a camera gives no
 * frames): the image file named by the setting {@code standin.camera.image} (a system property)
 * is the scene; each requested preview frame is that image, read anew, as an NV21 frame (its
 * luminance as the Y plane, neutral chroma), handed to the preview callback on the camera's thread.
 */
public final class CameraFeed {
    public static final String IMAGE_SETTING = "standin.camera.image";

    private static final ExecutorService DEVICE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-camera");
        t.setDaemon(true);
        return t;
    });

    private CameraFeed() { }

    /** The preview size, that of the image; null when no readable image is set. */
    public static Point resolution() {
        BufferedImage image = read();
        return image == null ? null : new Point(image.getWidth(), image.getHeight());
    }

    /** Hands one frame to callback, later, on the camera's thread (nothing when there is no image). */
    public static void requestFrame(Camera.PreviewCallback callback) {
        DEVICE.execute(() -> {
            BufferedImage image = read();
            if (image != null) {
                callback.onPreviewFrame(nv21(image), null);
            }
        });
    }

    private static BufferedImage read() {
        String path = System.getProperty(IMAGE_SETTING);
        if (path == null) {
            return null;
        }
        try {
            return ImageIO.read(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] nv21(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                frame[y * w + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            }
        }
        for (int i = w * h; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }
}
