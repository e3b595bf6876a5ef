/*
 * Reports the total and free space of the primary external storage in whole megabytes, as block
 * size times block count.
 */
package com.garvavia.shian.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储的容量，单位MB
 */
public class SDCardUtils {

    public static long getAllSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // For example, 4096-byte blocks × 262144 blocks is 1 GiB, which is reported as 1024.
        return stat.getBlockSizeLong() * stat.getBlockCountLong() / (1024 * 1024);
    }

    public static long getAvailaleSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Available blocks are the ones apps may use, and there can be fewer of them than free
        // blocks.
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong() / (1024 * 1024);
    }
}
