/*
 * Re-encodes an image file into a new file, either at a chosen quality or after downsampling its
 * resolution, and returns the size in bytes of the written file. Each method removes any old
 * target, creates the target's parent directories, decodes the source into a Bitmap, compresses it
 * into the target and then reads the file length. The output format is chosen by getFormat from
 * the source path's extension, except in the JPEG-only variant.
 */
package com.landaren.sora.share.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 通过图片质量压缩 (0-100)
     *
     * @param srcPath     原图路径
     * @param compressPath 目标路径
     * @param quality     图片质量 0-100
     * @return 压缩后的图片大小
     * @throws IOException
     */
    public static long compressByQuality(String srcPath, String compressPath, int quality) throws IOException {
        File file = new File(compressPath);
        if (file.exists()) {
            file.delete();
        }
        // The parent directories must exist before FileOutputStream can open the target path.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // decodeFile returns null for an unreadable or undecodable source, which is reported as
        // an IOException.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + srcPath);
        }
        FileOutputStream os = new FileOutputStream(compressPath);
        try {
            // The format follows srcPath, not compressPath, so a .png source is written as PNG
            // even when the target name ends in .jpg, and PNG output ignores quality.
            bitmap.compress(getFormat(srcPath), quality, os);
            os.flush();
        } finally {
            // The stream is closed even if compress throws.
            os.close();
        }

        return file.length();
    }

    /**
     * 通过图片质量压缩 (0-100)
     *
     * @param srcPath     原图路径
     * @param compressPath 目标路径
     * @param quality     图片质量 0-100
     * @return 压缩后的图片大小
     * @throws IOException
     */
    public static long compressByQualityJpg(String srcPath, String compressPath, int quality) throws IOException {
        File file = new File(compressPath);
        if (file.exists()) {
            file.delete();
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + srcPath);
        }
        FileOutputStream os = new FileOutputStream(compressPath);
        try {
            // Always JPEG, whatever either path's extension is, so any transparency in the source
            // is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
        } finally {
            os.close();
        }

        return file.length();
    }


    /**
     * 通过图片分辨率压缩
     *
     * @param srcPath 原图路径
     * @param compressPath 目标路径
     * @param scale 缩放的尺寸，建议 > 0.0 && < 1.0
     * @return 压缩后的图片大小
     */
    public static long compressByResolution(String srcPath, String compressPath, double scale) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The sample size is the floor of 1/scale: 0.5 gives 2 (half width and height), 0.3 gives
        // 3, and 1.0 gives 1, while a negative scale gives a negative value that the check below
        // raises to 1. The decoder may round the sample size down to a power of two, so 3 then
        // acts as 2.
        options.inSampleSize = (int) Math.floor(1 / scale);
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }

        File file = new File(compressPath);
        if (file.exists()) file.delete();
        if (file.getParentFile() != null) file.getParentFile().mkdirs();

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + srcPath);
        }
        FileOutputStream os = new FileOutputStream(compressPath);
        try {
            // Quality is fixed at 100, so the file shrinks only through the smaller pixel count.
            bitmap.compress(getFormat(srcPath), 100, os);
            os.flush();
        } finally {
            os.close();
        }

        return file.length();
    }

    /**
     * Only the lower-case suffixes .png and .webp are matched; ".PNG" or any other path falls back
     * to JPEG.
     */
    public static Bitmap.CompressFormat getFormat(String path) {
        if (path.endsWith(".png")) return Bitmap.CompressFormat.PNG;
        else if (path.endsWith(".webp")) return Bitmap.CompressFormat.WEBP;
        else return Bitmap.CompressFormat.JPEG;
    }
}
