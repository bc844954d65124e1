/*
 * Returns false when the file is absent or cannot be deleted.
 */
package com.netease.citydate.util;

import java.io.File;

public class FileUtil {

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
