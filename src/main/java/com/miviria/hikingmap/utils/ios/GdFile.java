package com.miviria.hikingmap.utils.ios;

import java.io.File;

public class GdFile {
    /**
     * True only for an existing regular file; a null or empty path, or a folder, gives false.
     */
    public static boolean isFileExist(String path) {
        if (path == null || path.length() == 0)
            return false;
        return new File(path).isFile();
    }
}
