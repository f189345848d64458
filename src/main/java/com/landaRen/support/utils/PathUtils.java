package com.landaRen.support.utils;

import android.content.Context;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.File;

/**
 * desc    : Path帮助类
 */
public class PathUtils {
    public static RuntimeDirector m__m;

    /**
     * 获取应用数据目录（文件可在重新启动后保存）
     *
     * @param context context
     * @return 应用数据目录
     */
    public static String getDataFilePath(Context context) {
        // Returned paths end with File.separator, so callers can append a file name directly.
        return m__m != null && m__m.isRedirect(0)? (String)m__m.invocationDispatch(0, null, new Object[]{context}):context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 获取应用数据缓存目录（不可存放持久数据，系统可能删除此目录下文件）
     *
     * @param context context
     * @return 应用数据缓存目录
     */
    public static String getDataCachePath(Context context) {
        return m__m != null && m__m.isRedirect(1)? (String)m__m.invocationDispatch(1, null, new Object[]{context}):context.getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * 获取应用数据想要的子目录
     *
     * @param context context
     * @param dirName 目录名
     * @param mode    权限
     * @return 对应的目录 如果目录不存在，系统会自动创建
     */
    public static String getDataPath(Context context, String dirName, int mode) {
        // Context.getDir creates dirName if it is missing and applies mode. The returned path also
        // ends with a separator.
        return m__m != null && m__m.isRedirect(2)? (String)m__m.invocationDispatch(2, null, new Object[]{context, dirName, Integer.valueOf(mode)}):context.getDir(dirName, mode).getAbsolutePath() + File.separator;
    }

    public PathUtils() {
    }
}
