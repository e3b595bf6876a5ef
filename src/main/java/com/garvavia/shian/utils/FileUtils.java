/*
 * Adds up file lengths under a path recursively and reports the total in whole megabytes.
 */
package com.garvavia.shian.utils;

import java.io.File;

public class FileUtils {

    /**
     * 目录（含子目录）中文件的总大小，单位MB
     */
    public static int getDirSize(File dir) {
        // Integer division truncates, so 1.5 MB reports 1 and anything under 1 MB reports 0.
        return (int) (getSize(dir) / (1024 * 1024));
    }

    private static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for a missing or unreadable path, and such a path counts as zero
        // bytes.
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }
}
