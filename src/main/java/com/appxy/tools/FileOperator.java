package com.appxy.tools;

import java.io.File;

/**
 * File helpers: deleting a file, or a folder together with everything inside it.
 */
public class FileOperator {

    /**
     * Deletes the file, or the folder with its whole content. A missing file is left alone.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
