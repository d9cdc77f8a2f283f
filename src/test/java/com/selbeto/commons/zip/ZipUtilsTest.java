/*
 * Checks ZipUtils against small zips that the zip helper builds in a JUnit temporary folder. The
 * text-entry test reads its archive back with ZipInputStream, while the compress and single-entry
 * tests open results with ZipFile. The folder tests check files on disk, including that extraction
 * halts with an IOException at an entry resolving outside the target while earlier entries stay
 * written.
 */
package com.selbeto.commons.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so every zip and
     * output file here belongs to one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // A zip of name, content pairs; a null content makes a directory entry.
    private File zip(String... namesAndContents) throws IOException {
        File file = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        // Arguments go in name, content pairs, so the array needs an even length; each
        // putNextEntry closes the entry before it.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            // A name ending in "/" is what ZipEntry reports as a directory; a null content only
            // leaves the entry empty.
            out.putNextEntry(new ZipEntry(namesAndContents[i]));
            if (namesAndContents[i + 1] != null) {
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        out.close();
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // Extracts one entry of the zip through ZipUtils, closing the zip afterwards.
    private static void extractEntry(File zipFile, String name, File output) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        ZipUtils.extract(zip, name, output.getPath());
        zip.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // On a ZipInputStream, read returns -1 at the end of the current entry, so this yields one
        // entry's bytes.
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    @Test
    public void addTextEntryWritesEachEntryOneByteAChar() throws IOException {
        File file = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        ZipUtils.addTextEntry(out, "a.txt", "hello");
        ZipUtils.addTextEntry(out, "b.txt", "\u0141x");
        // The entry stays open, so this byte belongs to b.txt.
        out.write('!');
        out.close();

        ZipInputStream in = new ZipInputStream(new FileInputStream(file));
        assertEquals("a.txt", in.getNextEntry().getName());
        assertEquals("hello", new String(readAll(in), StandardCharsets.US_ASCII));
        assertEquals("b.txt", in.getNextEntry().getName());
        assertArrayEquals(new byte[] {0x41, 'x', '!'}, readAll(in));
        in.close();
    }

    @Test
    public void compressNamesTheEntryByTheGivenNameOrThePath() throws IOException {
        File input = tmp.newFile("in.txt");
        Files.write(input.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        File named = tmp.newFile();
        File byPath = tmp.newFile();

        ZipUtils.compress(input.getPath(), named, "entry.txt");
        // Without a name, the entry is expected to be named by the input path string exactly as
        // given, as the later assertion on the first entry checks.
        ZipUtils.compress(input.getPath(), byPath);

        ZipFile zip = new ZipFile(named);
        assertEquals(1, zip.size());
        assertEquals("data", new String(readAll(zip.getInputStream(zip.getEntry("entry.txt"))), StandardCharsets.UTF_8));
        zip.close();
        zip = new ZipFile(byPath);
        assertEquals(input.getPath(), zip.entries().nextElement().getName());
        zip.close();
    }

    @Test
    public void extractWritesEveryEntryUnderAFolderOrAFileNamePrefix() throws IOException {
        File folder = tmp.newFolder("out");
        // The sub/ entry lets the folder exist before sub/a.txt is written; the trailing separator
        // makes the prefix a folder.
        ZipUtils.extract(zip("sub/", null, "sub/a.txt", "A", "b.txt", "B"), folder.getPath() + File.separator);
        assertEquals("A", read(new File(folder, "sub/a.txt")));
        assertEquals("B", read(new File(folder, "b.txt")));

        // Without a trailing separator the prefix joins the entry name, so b.txt becomes p_b.txt.
        ZipUtils.extract(zip("b.txt", "B"), folder.getPath() + File.separator + "p_");
        assertEquals("B", read(new File(folder, "p_b.txt")));

        // A null prefix becomes "null", a file-name prefix in the working folder.
        File nullDir = new File("null_d");
        try {
            ZipUtils.extract(zip("_d/", null), null);
            assertTrue(nullDir.isDirectory());
        } finally {
            // The folder sits in the working directory, which TemporaryFolder does not clean.
            nullDir.delete();
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void extractNeedsADirectoryEntryForAFilesFolder() throws IOException {
        // Only sub/a.txt is stored, with no sub/ entry, so the expected FileNotFoundException
        // shows extract does not create missing parent folders.
        ZipUtils.extract(zip("sub/a.txt", "A"), tmp.newFolder("out").getPath() + File.separator);
    }

    @Test(expected = IOException.class)
    public void extractRefusesASiblingWhoseNameStartsWithTheBase() throws IOException {
        // ../out2.txt resolves beside out, to a path whose text still begins with the folder's
        // path minus its separator; the test expects it to be rejected all the same.
        ZipUtils.extract(zip("../out2.txt", "E"), tmp.newFolder("out").getPath() + File.separator);
    }

    @Test
    public void extractStopsAtTheFirstEntryOutsideTheBase() throws IOException {
        File folder = tmp.newFolder("out");
        // Entries are handled in stored order: ok.txt is written before the bad entry throws, and
        // after.txt is never reached.
        File zip = zip("ok.txt", "OK", "../evil.txt", "E", "after.txt", "X");
        try {
            ZipUtils.extract(zip, folder.getPath() + File.separator);
            fail("an entry outside the folder was accepted");
        } catch (IOException expected) {
        }
        assertEquals("OK", read(new File(folder, "ok.txt")));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(folder, "after.txt").exists());
    }

    @Test
    public void extractOneEntryWritesItsBytesOverAnyFile() throws IOException {
        File output = tmp.newFile();
        // Old content longer than the entry shows the file is replaced whole, since leftover bytes
        // would make the read longer than B.
        Files.write(output.toPath(), "a much longer old text".getBytes(StandardCharsets.UTF_8));
        extractEntry(zip("a.txt", "A", "b.txt", "B"), "b.txt", output);
        assertEquals("B", read(output));
    }

    @Test
    public void extractOneEntryFindsItUnderEitherSeparator() throws IOException {
        File output = new File(tmp.getRoot(), "o.txt");
        // Stored with a backslash and asked for with slashes, then the reverse; each lookup is
        // expected to find the entry.
        extractEntry(zip("a\\b.txt", "back"), "a/b.txt", output);
        assertEquals("back", read(output));

        extractEntry(zip("a/b.txt", "forward"), "a\\b.txt", output);
        assertEquals("forward", read(output));
    }

    @Test
    public void extractOneEntryIgnoresAMissingName() throws IOException {
        File output = new File(tmp.getRoot(), "o.txt");
        // A name not in the zip raises nothing and creates no output file.
        extractEntry(zip("b.txt", "B"), "nope.txt", output);
        assertFalse(output.exists());
    }
}
