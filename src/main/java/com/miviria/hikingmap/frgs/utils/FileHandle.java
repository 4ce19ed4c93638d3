/*
 * Copies one file to another through FileChannel.transferTo. The destination is created or
 * truncated, and the nested finally blocks close both streams even if the copy throws.
 */
package com.miviria.hikingmap.frgs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileHandle {
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream inputStream = new FileInputStream(sourceFile);
        try {
            FileOutputStream outputStream = new FileOutputStream(destFile);
            try {
                FileChannel sourceChannel = inputStream.getChannel();
                FileChannel destChannel = outputStream.getChannel();

                long size = sourceChannel.size();
                long position = 0;
                // Starts at 1 only so that the first loop test passes.
                long count = 1;
                // transferTo may move fewer bytes than requested, so the loop resumes from the new
                // position. It stops once size bytes are copied or a call moves nothing. For
                // example, a 10 MB file moved as 8 MB then 2 MB takes two passes.
                while (position < size && count > 0) {
                    count = sourceChannel.transferTo(position, size - position, destChannel);
                    position += count;
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

}
