/*
 * Copies bytes from a file or any stream into a file through one 8 KB buffer, and hands an APK
 * file to the system's package installer through a view intent. The copy helpers close both
 * streams they use, whatever happens.
 */
package com.s1.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The input stream opened here is closed by copy, so the caller is left holding nothing open.
     */
    public static void copyFile(File from, File to) throws IOException {
        copy(new FileInputStream(from), to);
    }

    /** Writes the stream into the file, and closes the stream. */
    public static void copy(InputStream in, File to) throws IOException {
        // The nested finally blocks close the output first and then the input, even when reading
        // or writing throws.
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Reads until read returns -1 at end of stream, and each pass writes only the n
                // bytes actually filled, so a short last read of 100 bytes writes 100, not 8192.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Opens an apk file in the system's installer. */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The flag lets a context that is not an activity, such as the application, start the
        // installer activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
