/*
 * Static image helpers that re-encode an image file at a chosen quality or at a reduced decode
 * resolution, pick the output encoding from the file suffix, and inspect data-URI strings. Each
 * public method first asks m__m whether its index (0 to 4) is redirected. If it is, the arguments
 * go to invocationDispatch and its result is cast and returned; otherwise the local body runs.
 * Both compress methods clear the output path, decode the source, encode with getFormat(filePath)
 * and return the written file's length in bytes.
 */
package com.landaRen.support.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * desc    : 图片工具类
 */
public class ImageUtils {
    public static RuntimeDirector m__m;

    /**
     * 压缩图片质量
     *
     * @param filePath 原图地址
     * @param outPath  压缩后图片地址, 必须为不同的路径
     * @param quality  压缩后质量, 值只能为 0~100, 值越大质量越大
     * @return 压缩后大小
     */
    public static long compressByQuality(String filePath, String outPath, int quality) throws IOException {
        if (m__m != null && m__m.isRedirect(0)) {
            return ((Long)m__m.invocationDispatch(0, null, new Object[]{filePath, outPath, quality})).longValue();
        } else {
            File outFile = new File(outPath);
            // The existing output is deleted before the source is decoded, so a filePath equal to
            // outPath would be removed before it is read; the two paths must differ.
            if (outFile.exists()) {
                outFile.delete();
            }

            // A bare name such as out.jpg has no parent file, so directory creation is skipped.
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }

            Bitmap bm = BitmapFactory.decodeFile(filePath);
            FileOutputStream fos = new FileOutputStream(outPath);
            try {
                // The encoding follows the source suffix, not outPath. For PNG the quality value
                // has no effect, because that encoding is lossless.
                bm.compress(getFormat(filePath), quality, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return outFile.length();
        }
    }

    /**
     * 压缩图片分辨率
     *
     * @param filePath 原图地址
     * @param outPath  压缩后图片地址, 必须为不同的路径
     * @param scale    分辨率倍率, 取值范围为 1.0-0
     * @return 压缩后大小
     */
    public static long compressByResolution(String filePath, String outPath, double scale) throws IOException {
        if (m__m != null && m__m.isRedirect(1)) {
            return ((Long)m__m.invocationDispatch(1, null, new Object[]{filePath, outPath, scale})).longValue();
        } else {
            Options newOpts = new Options();
            newOpts.inJustDecodeBounds = false;
            // The sample size is the floor of 1/scale. Scale 0.5 gives 2, which halves width and
            // height. Scale 0.3 gives 3, which BitmapFactory rounds down to a power of two, so 2.
            newOpts.inSampleSize = (int)Math.floor(1.0D / scale);
            // A scale above 1, such as 2, yields floor(0.5) = 0, which is raised to 1 so the image
            // decodes at full size.
            if (newOpts.inSampleSize <= 0) {
                newOpts.inSampleSize = 1;
            }

            File outFile = new File(outPath);
            if (outFile.exists()) {
                outFile.delete();
            }

            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }

            Bitmap bm = BitmapFactory.decodeFile(filePath, newOpts);
            FileOutputStream fos = new FileOutputStream(outPath);
            try {
                // Quality is fixed at 100, so any size reduction comes only from the smaller
                // decoded bitmap.
                bm.compress(getFormat(filePath), 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return outFile.length();
        }
    }

    /**
     * 根据文件名得到对应的压缩格式
     *
     * @param filePath 文件路径
     * @return 压缩格式
     */
    public static CompressFormat getFormat(String filePath) {
        // The suffix test is case-sensitive: a.png gives PNG and a.webp gives WEBP, while a.PNG or
        // a.gif fall through to JPEG.
        return m__m != null && m__m.isRedirect(2)? (CompressFormat)m__m.invocationDispatch(2, null, new Object[]{filePath}):(filePath.endsWith(".png")? CompressFormat.PNG:(filePath.endsWith(".webp")? CompressFormat.WEBP:CompressFormat.JPEG));
    }

    /**
     * 判断是不是base64格式的编码图片
     *
     * @param path 图片路径或base64图片编码
     * @return 格式正确性
     */
    public static boolean isBase64Image(String path) {
        // Only the prefix is checked, so any string starting with data:image counts; null returns
        // false.
        return m__m != null && m__m.isRedirect(3)? ((Boolean)m__m.invocationDispatch(3, null, new Object[]{path})).booleanValue():path != null && path.startsWith("data:image");
    }

    /**
     * 获取base64图片的格式
     *
     * @param base64Image 图片路径或base64图片编码
     * @return 图片格式 eg: jpg/png/webp
     */
    public static String getBase64ImageFormat(String base64Image) {
        if (m__m != null && m__m.isRedirect(4)) {
            return (String)m__m.invocationDispatch(4, null, new Object[]{base64Image});
        } else {
            // The greedy group runs to the last semicolon, so data:image/png;base64,... yields
            // png, and a string with no match yields null.
            String pattern = "data:image/(.*);";
            Matcher matcher = Pattern.compile(pattern).matcher(base64Image);
            return matcher.find()?matcher.group(1):null;
        }
    }

    public ImageUtils() {
    }
}
