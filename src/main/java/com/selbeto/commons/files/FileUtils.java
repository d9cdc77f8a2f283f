package com.selbeto.commons.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility methods for working with files
 */
public class FileUtils {

    /**
     * Writes bytes to a file
     *
     * @param data      the bytes to write
     * @param file      the file to write
     * @param overwrite whether a file that is there is replaced
     * @throws IOException if the file exists and overwrite is false, or it can't be written
     */
    public static void copyBytesToFile(byte[] data, File file, boolean overwrite) throws IOException {
        if (!overwrite && file.exists()) {
            throw new IOException("File already exists: " + file);
        }
        // FileOutputStream truncates an existing file, so no tail of longer old content is left.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

}
