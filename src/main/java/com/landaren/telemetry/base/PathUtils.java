package com.landaren.telemetry.base;

/**
 * Names the library's private folders: its data folder is app_&lt;dataDirSuffix&gt; and its cache
 * folder is &lt;cacheSubDir&gt; under the application's cache folder.
 */
public class PathUtils {
    private static String sDataDirectorySuffix;
    private static String sCacheSubDirectory;

    /**
     * The first call wins; later calls keep the names already set.
     */
    public static void setPrivateDataDirectorySuffix(String suffix, String cacheSubDir) {
        if (sDataDirectorySuffix != null) {
            return;
        }
        sDataDirectorySuffix = suffix;
        sCacheSubDirectory = cacheSubDir;
    }
}
