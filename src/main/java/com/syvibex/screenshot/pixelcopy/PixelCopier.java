/*
 * Copies the current contents of a SurfaceView into an ARGB_8888 bitmap, scaled by a factor, using
 * PixelCopy. It offers three ways to get the result: return the bitmap to the caller, pass it to
 * native code, or write it to a JPEG file. Each entry point first checks for API level N and a
 * valid surface, then allocates the bitmap and starts a dedicated HandlerThread whose looper
 * receives the PixelCopy callback. That callback always ends the thread with quitSafely. The
 * blocking variant waits for that thread to end, while the other two return at once and recycle
 * the bitmap inside the callback.
 */
package com.syvibex.screenshot.pixelcopy;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PixelCopier {
    private static final String logTag = "UWA_AAR_PixelCopier";
    public static final boolean enableLog = true;
    public static void doLog(String tag, int level, String msg) {
    }

    /**
     * Returns null before any copy when the API level or the surface check fails; otherwise it
     * blocks the calling thread until the callback has run. It returns the bitmap even when
     * copyResult is an error, so the caller cannot tell from the return value that the copy
     * failed.
     */
    public static Bitmap captureBitmap(SurfaceView surfaceView, float ScaleFactor) {
        // PixelCopy.request taking a SurfaceView exists only from API 24 (N), so older devices
        // return early instead of failing on the missing method.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog(logTag, Log.WARN,"Unsupported Usage: VERSION_CODES must be >= "+Build.VERSION_CODES.N);
            return null;
        }
        // isValid is false before the surface is created or after it has been destroyed, and
        // PixelCopy needs a live surface to read from.
        if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
            doLog(logTag, Log.WARN,"Invalid SurfaceView");
            return null;
        }
        // Both dimensions are scaled and then truncated to int, so 1080x2340 at 0.5 gives
        // 540x1170. A scaled size below 1 gives a zero dimension, which Bitmap.createBitmap
        // rejects with IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap((int)(surfaceView.getWidth()*ScaleFactor),(int)(ScaleFactor*surfaceView.getHeight()), Bitmap.Config.ARGB_8888);
        long startTime = System.currentTimeMillis();
        // This thread exists only to own the Looper that the callback Handler posts to. Its
        // termination is the signal that the join below waits for.
        HandlerThread handlerThread = new HandlerThread("UWA_T_PixelCopier");
        handlerThread.start();
        PixelCopy.request(surfaceView, bitmap,  new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    doLog(logTag, Log.DEBUG, "PixelCopy.SUCCESS:"+ bitmap.toString()+" size:"+bitmap.getByteCount());
                }else{
                    doLog(logTag, Log.ERROR, "PixelCopy Error"+copyResult);
                }
                // quitSafely lets the looper drain already queued messages and then stop, which
                // ends the thread and releases the join.
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));
        // Block until the copy callback quits the handler thread
        try {
            // Joining the handler thread turns the asynchronous request into a synchronous call.
            // If the join is interrupted, the stack trace is printed and the bitmap is returned
            // whether or not the copy has finished.
            handlerThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        doLog(logTag, Log.DEBUG,"Time elapsed ms:"+((System.currentTimeMillis())-startTime));
        return bitmap;
    }

    /**
     * Returns immediately, and the outcome is reported only through NativeCallBack on the handler
     * thread. On any failure nothing is delivered.
     */
    public static void captureBitmapAsync(SurfaceView surfaceView, float ScaleFactor){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog(logTag, Log.WARN,"Unsupported Usage: VERSION_CODES must be >= "+Build.VERSION_CODES.N);
            return;
        }
        if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
            doLog(logTag, Log.WARN,"Invalid SurfaceView");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap((int)(surfaceView.getWidth()*ScaleFactor),(int)(ScaleFactor*surfaceView.getHeight()), Bitmap.Config.ARGB_8888);
        HandlerThread handlerThread = new HandlerThread("UWA_PixelCopier");
        handlerThread.start();
        PixelCopy.request(surfaceView, bitmap,  new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    doLog(logTag, Log.DEBUG, "PixelCopy.SUCCESS:"+ bitmap.toString()+" size:"+bitmap.getByteCount());
                    // Runs on the handler thread, and the bitmap is recycled as soon as this
                    // returns, so the native side must finish reading its pixels before it
                    // returns.
                    NativeCallBack(bitmap);
                } else {
                    doLog(logTag, Log.ERROR, "PixelCopy Error" + copyResult);
                }
                // Recycling happens on both the success and the error path, so this method never
                // leaks the bitmap's pixel memory.
                bitmap.recycle();
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));
    }

    /**
     * Returns before the file is written, and the caller receives no result. Success or failure
     * shows up only in the log calls made from the callback.
     */
    public static void captureAndSave(SurfaceView surfaceView, float ScaleFactor, String filename){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog(logTag, Log.WARN,"Unsupported Usage: VERSION_CODES must be >= "+Build.VERSION_CODES.N);
            return;
        }
        if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
            doLog(logTag, Log.WARN,"Invalid SurfaceView");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap((int)(surfaceView.getWidth()*ScaleFactor),(int)(ScaleFactor*surfaceView.getHeight()), Bitmap.Config.ARGB_8888);
        HandlerThread handlerThread = new HandlerThread("UWA_T_PixelCopier");
        handlerThread.start();
        PixelCopy.request(surfaceView, bitmap,  new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    doLog(logTag, Log.DEBUG, "PixelCopy.SUCCESS:"+ bitmap.toString()+" size:"+bitmap.getByteCount());
                    // The try-with-resources closes the stream even when compress throws.
                    // FileNotFoundException for an unwritable path is a subclass of IOException,
                    // so the catch below covers it.
                    try (FileOutputStream fos = new FileOutputStream(filename)) {
                        // Quality 80 is on the 0–100 JPEG scale. JPEG has no alpha channel, so the
                        // ARGB alpha is dropped in the saved file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        doLog(logTag, Log.DEBUG, "Image Saved to: "+filename);
                    } catch (IOException e) {
                        // This is logged on the callback thread, not reported to the caller of
                        // captureAndSave.
                        doLog(logTag, Log.ERROR, "Image Save Failed: " + filename + " " + e);
                    }
                } else {
                    doLog(logTag, Log.ERROR, "PixelCopy Error" + copyResult);
                }
                bitmap.recycle();
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));
    }

    /**
     * Implemented in native code. Calling it throws UnsatisfiedLinkError unless a matching native
     * implementation has been loaded into the process.
     */
    public static native void NativeCallBack(Bitmap b);
}
