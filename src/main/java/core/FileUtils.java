/*
 * Helpers for app-private files: building a path under the app's files folder, copying one stream
 * into another, and unpacking a zip archive entry by entry into a folder.
 */
package core;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static String GetAbsFilePath(Activity activity, String name) {
        return activity.getFilesDir() + "/" + name;
    }

    public static void CopyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks until read returns -1. Neither stream is closed here, and on a
        // ZipInputStream -1 marks the end of the current entry, which lets UnzipFile copy one
        // entry per call.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // Unzips into folder, making folders; deleteZip removes the zip once it is unzipped
    public static boolean UnzipFile(String zipFile, String folder, boolean deleteZip) {
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    File file = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // A file entry may come before, or without, its folder entry, so the parent
                    // folders are made for each file.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        CopyFile(zin, out);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zin.close();
            }
        } catch (IOException e) {
            Utils.Log("FileUtils.UnzipFile ERROR " + e.getMessage());
            // On an I/O failure it returns false and leaves the zip and any partly written files
            // in place.
            return false;
        }
        if (deleteZip)
            new File(zipFile).delete();
        return true;
    }
}
