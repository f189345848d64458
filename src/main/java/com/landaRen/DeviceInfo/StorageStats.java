/*
 * Reports the free and the total size, in bytes, of the file system holding the data directory, as
 * StatFs block counts times the block size; either method returns 0 if the query fails.
 */
package com.landaRen.DeviceInfo;

import android.os.Environment;
import android.os.StatFs;

class StorageStats {
    public static long getAvailableStorage() {
        long size = 0L;
        try {
            StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
            fs.getAvailableBytes();
            // Counts only the blocks available to the app, for example 250000 blocks of 4096 bytes
            // give 1024000000 bytes.
            size = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            size = 0L;
        }
        return size;
    }
    public static long getTotalStorage() {
        long size = 0L;
        try {
            StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
            fs.getTotalBytes();
            size = fs.getBlockCountLong() * fs.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            size = 0L;
        }
        return size;
    }
}
