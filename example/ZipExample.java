/*
 * Runs each ZipUtils call once on the arguments: it zips FILE into FOLDER/example.zip, unpacks
 * that zip under a file-name prefix, writes TEXT as readme.txt into FOLDER/notes.zip, then pulls
 * that entry back out to FOLDER/readme.txt, printing each path made.
 */
import com.selbeto.commons.zip.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Makes each of ZipUtils' four calls once: java -cp target/classes example/ZipExample.java FILE FOLDER TEXT
 */
public class ZipExample {

    public static void main(String[] args) throws Exception {
        String file = args[0];
        File folder = new File(args[1]);

        File example = new File(folder, "example.zip");
        ZipUtils.compress(file, example, new File(file).getName());
        System.out.println(example);

        // No separator follows extracted_, so it is joined to each entry name and the file lands
        // as extracted_ plus its name inside FOLDER.
        String prefix = new File(folder, "extracted_").getPath();
        ZipUtils.extract(example, prefix);
        System.out.println(prefix + new File(file).getName());

        File notes = new File(folder, "notes.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(notes));
        ZipUtils.addTextEntry(out, "readme.txt", args[2]);
        out.close();
        System.out.println(notes);

        File readme = new File(folder, "readme.txt");
        ZipFile zip = new ZipFile(notes);
        ZipUtils.extract(zip, "readme.txt", readme.getPath());
        zip.close();
        System.out.println(readme);
    }
}
