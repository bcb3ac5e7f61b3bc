package com.appxy.tools;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders, and their text for the settings screen and download progress.
 */
public class Util {

    /**
     * Total size in bytes of every file under the folder at path, sub-folders included. A missing
     * path gives 0 and a plain file gives its own length.
     */
    public static long getDirFilesSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes as text with one decimal: "0B", "512.0B", "1.5KB", "2.0MB", "1.2GB".
     */
    public static String FormetFileSize(long size) {
        if (size == 0) {
            return "0B";
        }
        DecimalFormat df = new DecimalFormat("#.0");
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        } else {
            return df.format((double) size / 1073741824) + "GB";
        }
    }
}
