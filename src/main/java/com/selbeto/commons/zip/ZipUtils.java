package com.selbeto.commons.zip;

import com.selbeto.commons.files.FileUtils;
import com.selbeto.commons.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility methods for writing entries to zip archives and extracting them
 */
public class ZipUtils {

    public static void addTextEntry(ZipOutputStream out, String entryName, String textMessage) throws IOException {
        StringReader in = new StringReader(textMessage);
        out.putNextEntry(new ZipEntry(entryName));
        // Transfer the characters of the text to the ZIP entry
        int i;
        // write(int) keeps only the low eight bits of each char. The entry stays open until the
        // next entry or close.
        while ((i = in.read()) != -1) {
            out.write(i);
        }
    }

    /**
     * Extracts a zip file to a given directory
     *
     * @param zipFile   the zip file to extract
     * @param directory prefix prepended to each entry name
     * @throws IOException
     */
    public static void extract(File zipFile, String directory) throws IOException {
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry entry = null;
        int BUFFER = 1024;
        byte data[] = new byte[BUFFER];

        try {
            while ((entry = zin.getNextEntry()) != null) {
                // Extraction stops at the first entry outside the base; files written before it
                // stay, and the finally below closes zin.
                File target = resolveEntry(directory, entry.getName());
                if (entry.isDirectory()) {
                    // Handle directory entries
                    // Only directory entries create folders, so a file entry's folder must exist or
                    // come from an earlier entry.
                    target.mkdirs();
                } else {
                    FileOutputStream fos = new FileOutputStream(target);
                    try {
                        int count;
                        // -1 here marks the end of the current entry, not the archive.
                        while ((count = zin.read(data)) != -1) {
                            fos.write(data, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
        } finally {
            zin.close();
        }
    }

    private static File resolveEntry(String directory, String entryName) throws IOException {
        // A null directory becomes the prefix "null".
        String prefix = String.valueOf(directory);
        File target = new File(prefix + entryName);
        // A prefix ending in a separator, or an empty one, is itself the base folder. Otherwise it
        // is a file-name prefix, and its parent is the base: "out/data_" plus "a.txt" gives
        // out/data_a.txt, checked against out.
        File base = (prefix.length() == 0 || prefix.endsWith("/") || prefix.endsWith(File.separator)) ?
            new File(prefix) : new File(prefix).getAbsoluteFile().getParentFile();
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // A root base already ends in a separator, so none is added.
        String baseWithSeparator = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Canonical paths resolve ".." and links. Matching on base plus separator keeps /out2/x
        // from passing as inside /out.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(baseWithSeparator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Extracts a file from a zip
     *
     * @param zipFile    the zip to read from
     * @param targetName name of the entry, with either kind of path separator
     * @param outputFile path of the file to write
     * @throws IOException
     */
    public static void extract(ZipFile zipFile, String targetName, String outputFile) throws IOException {
        // The name is tried as given, then with backslashes, then with forward slashes: "a/b.txt"
        // also matches "a\b.txt".
        ZipEntry entry = zipFile.getEntry(targetName);
        if (entry == null) {
            entry = zipFile.getEntry(StringUtils.replace(targetName, "/", "\\"));
        }
        if (entry == null) {
            entry = zipFile.getEntry(StringUtils.replace(targetName, "\\", "/"));
        }
        if (entry != null && !entry.isDirectory()) {
            InputStream is = zipFile.getInputStream(entry);
            try {
                int readAvail = 0;
                byte data[] = new byte[is.available()];
                int currentLoc = 0;
                while ((currentLoc < data.length) && ((readAvail = is.read(data, currentLoc, (data.length - currentLoc))) >= 0)) {
                    currentLoc += readAvail;
                }
                FileUtils.copyBytesToFile(data, new File(outputFile), true);
            } finally {
                is.close();
            }
        }
    }

    /**
     * The compress() method compresses the given file to the given zip file
     */
    public static void compress(String inFilename, File outZip) throws IOException {
        // The entry is named with the input path as given.
        compress(inFilename, outZip, inFilename);
    }

    /**
     * The compress() method compresses the given file to the given zip file
     */
    public static void compress(String inFilename, File outZip, String zipEntryName) throws IOException {
        byte[] buf = new byte[1024];
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outZip));
        try {
            // Compress the file
            FileInputStream in = new FileInputStream(inFilename);
            try {
                // Add ZIP entry to output stream.
                out.putNextEntry(new ZipEntry(zipEntryName));
                // Transfer bytes from the file to the ZIP file
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // Complete the entry
                out.closeEntry();
            } finally {
                in.close();
            }
        } finally {
            // Complete the ZIP file
            out.close();
        }
    }

}
