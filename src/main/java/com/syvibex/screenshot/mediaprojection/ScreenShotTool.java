/*
 * Singleton that captures the device screen through MediaProjection into Bitmaps and JPEG files.
 * setup adds a ScreenShotFragment to the host activity. The fragment's consent result goes through
 * onPermissionGrantedFromFragment to ScreenShotService, which calls back
 * onMediaProjectionCreatedFromService; createImageReaderAndVirtualDisplay then mirrors the display
 * into an ImageReader. A frame listener sets isImageAvailable, and captureBitmap reads the latest
 * frame only while that flag is set and the host is not paused, while rotation or size changes
 * rebuild the reader. stop releases everything and is reached from the fragment's destruction or
 * the projection's own stop.
 */
package com.syvibex.screenshot.mediaprojection;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenShotTool {
    public final String tag = ScreenShotFragment.tag;

    private Activity hostActivity;
    private ScreenShotFragment screenShotFragment;

    /**
     * The instance lives in an enum constant, so the JVM creates it once, on first use, under
     * class-initialization locking.
     */
    public static ScreenShotTool getInstance(){
        return ScreenShotToolEnum.INSTANCE.getInstance();
    }

    private static enum ScreenShotToolEnum {
        INSTANCE;

        private final ScreenShotTool instance;
        private ScreenShotToolEnum(){
            instance = new ScreenShotTool();
        }
        private ScreenShotTool getInstance() {
            return instance;
        }
    }

    Display displayWindow;

    MediaProjection mediaProjection;
    VirtualDisplay virtualDisplay;
    ImageReader imageReader;
    /**
     * Rotation the current reader was sized for; the orientation listener rebuilds only when the
     * display rotation differs from it.
     */
    int lastRotation;
    OrientationChangeCallback orientationChangeCallback;

    /**
     * isPaused follows the fragment's pause and resume and is set by stop. isImageAvailable is set
     * by the reader's frame listener and cleared on every rebuild, on stop and after any capture
     * that ends without a bitmap.
     */
    boolean isPaused;
    boolean isFragmentDestroying;
    boolean isImageAvailable;
    /**
     * Lower bound, in pixels, for the short side when shortSideFactor gives an absolute length.
     */
    final int minImageLength = 90;
    /**
     * Starts as RGBA_8888; captureBitmap switches it to RGB_888 on one kind of failure, and
     * nothing switches it back.
     */
    int defaultImageFormat = PixelFormat.RGBA_8888;
    /**
     * Zero or less keeps full resolution, a value up to 1 scales both sides by that fraction, and
     * a value above 1 sets the short side in pixels.
     */
    float shortSideFactor;

    /**
     * Only prepares the host; capture starts after the user grants consent through the new
     * fragment. Nothing happens below API 21 or without an activity.
     */
    public void setup(Activity sourceActivity, float shortSideFactor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.doLog(tag, Log.DEBUG, "This Method 'setup' is Suppressed: API<21");
            return;
        }
        if (sourceActivity == null) {
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Null Host Activity");
            return;
        }

        isImageAvailable = false;
        this.shortSideFactor = shortSideFactor;

        hostActivity = sourceActivity;
        displayWindow = hostActivity.getWindowManager().getDefaultDisplay();;
        lastRotation = displayWindow.getRotation();

        if(screenShotFragment != null) {
            hostActivity.getFragmentManager().beginTransaction().remove(screenShotFragment).commit();
        }
        screenShotFragment = new ScreenShotFragment();
        // Cleared so that a later stop removes this new fragment.
        isFragmentDestroying = false;
        FragmentTransaction fragmentTransaction = hostActivity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(screenShotFragment, "ScreenShotFragment");
        fragmentTransaction.commit();

        orientationChangeCallback = new OrientationChangeCallback(hostActivity);
        if (orientationChangeCallback.canDetectOrientation()) {
            orientationChangeCallback.enable();
        }
    }

    /**
     * Stores the factor and rebuilds at once. Before a projection exists, the rebuild returns
     * early and the factor is used when the projection arrives.
     */
    public void changeSizeFactor(float shortSideFactor) {
        this.shortSideFactor = shortSideFactor;

        createImageReaderAndVirtualDisplay();
    }

    /**
     * Returns the newest frame cropped to the reader size. Returns null below API 21, while
     * paused, when no frame has arrived since the last rebuild, or on error.
     */
    public Bitmap captureBitmap() {
        //API检查
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.doLog(tag, Log.DEBUG, "This Method 'captureBitmap' is Suppressed: API<21");
            return null;
        }

        //Activity不活跃时禁止捕获
        if (isPaused) {
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Current activity is paused, ignore request!");
            return null;
        }
        //Image不可用时禁止捕获
        if (!isImageAvailable) {
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Current image is unavailable!");
            return null;
        }

        Image dstImage = null;
        try {
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool ImageAvailable");
            Bitmap bitmap = null;
            // If no image is queued, this is null and the next line throws; the generic catch then
            // leads to the flag being cleared and null returned.
            dstImage = imageReader.acquireLatestImage();

            int width = dstImage.getWidth();
            int height = dstImage.getHeight();
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Bitmap Width:" + width + " Height:" + height);

            final Image.Plane[] planes = dstImage.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool PixelStride:" + pixelStride + " RowStride:" + rowStride);
            // Rows may be wider than the image. Example: width 1080, pixelStride 4 and rowStride
            // 4352 give rowPadding 32 and newWidth 1088. The bitmap's rows then match the buffer's
            // rows byte for byte, and the padding columns are cropped off at the end.
            int rowPadding = rowStride - pixelStride * width;
            int newWidth = width + rowPadding / pixelStride;
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool RowPadding:" + rowPadding + " BitmapWidth:" + newWidth);

            bitmap = Bitmap.createBitmap(newWidth, height, Bitmap.Config.ARGB_8888);
            //如果采用RGB888格式则需要自己生成Alpha通道并且打包到Bitmap
            if (defaultImageFormat == PixelFormat.RGB_888) {
                // Each 3-byte pixel is copied into a 4-byte slot with alpha 0xFF, so the bytes fit
                // the 4-byte-per-pixel bitmap.
                byte[] rgbaBuffer = new byte[newWidth * height * 4 * 8];
                int index = 0;
                while(buffer.remaining() >= 3) {
                    //RGBA
                    rgbaBuffer[index    ] = buffer.get();
                    rgbaBuffer[index + 1] = buffer.get();
                    rgbaBuffer[index + 2] = buffer.get();
                    rgbaBuffer[index + 3] = (byte)0xFF;

                    index += 4;
                }
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbaBuffer));
            } else {
                bitmap.copyPixelsFromBuffer(buffer);
            }

            dstImage.close();
            //裁剪去除填充的透明部分
            return Bitmap.createBitmap(bitmap, 0, 0, width, height);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            // When the exception text contains "0x3", the reader is rebuilt in RGB_888 for later
            // frames. This frame is lost and null is returned.
            if(e.toString().contains("0x3")){
                Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Change Format to RGB888");

                defaultImageFormat = PixelFormat.RGB_888;
                createImageReaderAndVirtualDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dstImage != null) {
                dstImage.close();
            }
        }
        // Reached only when no bitmap was returned, so later calls wait for a fresh frame.
        isImageAvailable = false;
        return null;
    }

    /**
     * Writes a JPEG at quality 80. Nothing is written when the capture yields null, and IO errors
     * are only printed.
     */
    public void captureAndSave(String savePath) {
        Bitmap image = captureBitmap();
        if (image != null) {
            try (FileOutputStream fOut = new FileOutputStream(savePath)) {
                Utils.doLog(tag, Log.DEBUG, "FileSize:" + image.getByteCount() + " Save to " + savePath);
                image.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves under the app's external files directory, named by the current time in milliseconds.
     * Does nothing before setup or after stop.
     */
    public void capture() {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool capture");

        if (hostActivity == null)
            return;

        String path = hostActivity.getExternalFilesDir(null).getAbsolutePath();
        String fileName = System.currentTimeMillis() + ".jpg";
        captureAndSave(path + File.separator + fileName);
    }

    public void onPause() {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onPause");
        isPaused = true;
    }

    public void onResume() {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onResume");
        isPaused = false;
    }

    /**
     * Releases in order: orientation listener, virtual display, reader, projection, then the
     * fragment, the service and the host reference. Afterwards setup must run again before
     * capturing.
     */
    public void stop() {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool stop");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.doLog(tag, Log.DEBUG, "This Method 'stop' is Suppressed: API<21");
            return;
        }
        isPaused = true;
        isImageAvailable = false;
        //释放方向改变监听
        if(orientationChangeCallback != null) {
            orientationChangeCallback.disable();
            orientationChangeCallback = null;
        }
        //释放投影
        if(virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        //释放图像捕获通道
        if(imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        //释放Media Projection服务
        if(mediaProjection != null) {
            // The field is cleared before projection.stop() because that call can fire the
            // registered onStop, which re-enters stop. The nested call then finds null and does
            // not stop the projection twice.
            MediaProjection projection = mediaProjection;
            mediaProjection = null;
            projection.stop();
        }
        if(hostActivity != null) {
            //Fragment的替换不应该在销毁的时候修改，触发会导致销毁重新创建
            if(!isFragmentDestroying && screenShotFragment != null) {
                hostActivity.getFragmentManager().beginTransaction().remove(screenShotFragment).commit();
                isFragmentDestroying = false;
            }
            screenShotFragment = null;

            // Stopping the service ends its foreground state along with its notification.
            Intent service = new Intent(hostActivity.getApplicationContext(), ScreenShotService.class);
            hostActivity.stopService(service);

            hostActivity = null;
        }
    }

    /**
     * Sets the flag first so that stop does not try to remove the fragment that is already being
     * destroyed.
     */
    public void onFragmentDestroy() {
        isFragmentDestroying = true;
        stop();
    }

    /**
     * Needs hostActivity from setup. The consent Intent travels under "data", the key the service
     * checks.
     */
    public void onPermissionGrantedFromFragment(Intent data) {
        //MediaProjection必须放在ForegroundService中才可以在API>=Q的系统创建
        Intent service = new Intent(hostActivity.getApplicationContext(), ScreenShotService.class);
        service.putExtra("data", data);
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool startService");
        hostActivity.startService(service);
    }

    public void onMediaProjectionCreatedFromService(MediaProjection mediaProjection) {
        if (mediaProjection == null)
            return;

        this.mediaProjection = mediaProjection;
        // From API 34 a projection refuses to create a display until a callback is registered;
        // when the system stops the projection, the tool releases what it holds.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stop();
            }
        }, null);
        // Builds the capture pipeline now that a projection exists.
        createImageReaderAndVirtualDisplay();
    }

    private class OrientationChangeCallback extends OrientationEventListener {
        public OrientationChangeCallback(Context context) {
            super(context);
        }

        /**
         * Called on sensor angle changes, but rebuilds only when the display rotation itself
         * changed. For example, a change from 0 to 1 on turning to landscape swaps the reader's
         * width and height, and the rebuild updates lastRotation.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            int rotation = displayWindow.getRotation();
            if (rotation != lastRotation) {
                Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onOrientationChanged from " + lastRotation + " to " + displayWindow.getRotation());
                createImageReaderAndVirtualDisplay();
            }
        }
    }

    /**
     * Replaces the reader and virtual display with ones sized from the display's real metrics and
     * shortSideFactor. Returns early below API 21 or when there is no projection.
     */
    private void createImageReaderAndVirtualDisplay() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.doLog(tag, Log.DEBUG, "This Method 'createImageReaderAndVirtualDisplay' is Suppressed: API<21");
            return;
        }
        if (mediaProjection == null)
            return;

        // Cleared so that captureBitmap waits for a frame from the new reader.
        isImageAvailable = false;

        //释放首次配置带来的资源
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (imageReader != null) {
            imageReader.close();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        displayWindow.getRealMetrics(metrics);
        // Recorded here so the orientation listener compares against the rotation this size was
        // computed for.
        lastRotation = displayWindow.getRotation();
        //获取DPI
        int densityDpi = metrics.densityDpi;

        //获取分辨率
        int targetWidth = metrics.widthPixels;
        int targetHeight = metrics.heightPixels;

        //检查分辨率缩放因子
        if(shortSideFactor > 0)
        {
            //缩放因子是百分比
            if(shortSideFactor <= 1) {
                // Example: 1080x2400 with 0.5 gives 540x1200.
                targetWidth = (int) (targetWidth * shortSideFactor);
                targetHeight = (int) (targetHeight * shortSideFactor);
            }
            //缩放因子是固定短边长度
            else
            {
                //分辨率短边不能小于阈值
                if(shortSideFactor < minImageLength)
                    shortSideFactor = minImageLength;

                // The clamp above writes the field itself, so a factor such as 1.5 or 50 becomes
                // 90 for later rebuilds too. The short side gets the factor, and the long side
                // keeps the ratio with integer division: 720 on 1080x2400 gives 720x1600, and 90
                // gives 90x200.
                if(targetWidth < targetHeight)
                {
                    targetWidth = (int)shortSideFactor;
                    targetHeight = metrics.heightPixels * targetWidth / metrics.widthPixels;
                }
                else {
                    targetHeight = (int) shortSideFactor;
                    targetWidth = metrics.widthPixels * targetHeight / metrics.heightPixels;
                }
            }
        }

        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Set Width:" + targetWidth + " Height:" + targetHeight + " DPI:" + densityDpi);

        // The reader holds at most two frames, and acquireLatestImage drops the older ones.
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool init ImageReader");
        //初始化图像捕获通道
        imageReader = ImageReader.newInstance(targetWidth, targetHeight, defaultImageFormat, 2);

        // The listener runs on the main looper, so the flag is set on the main thread.
        Handler handler = new Handler(hostActivity.getApplicationContext().getMainLooper());
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Utils.doLog(tag, Log.DEBUG, "ScreenShotTool ImageAvailableListener");
                //捕获帧缓存变得可用后发送标记
                isImageAvailable = true;
            }
        }, handler);
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool init VirtualDisplay");
        // Renders the projection at the target size into the reader's surface, which is what
        // triggers the frame listener.
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "UWA_ScreenShot",
                targetWidth,
                targetHeight,
                densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(),
                null,
                null
        );
    }
}
