/*
 * Two static helpers: one reads an input stream to its end as UTF-8 text and always closes it, and
 * the other asks the class loader whether the charge plugin class is packaged in this build.
 */
package com.dorribex.jo.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class JoUtils {

    private JoUtils() {
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String readStream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are copied in 4096-byte chunks until read reports the end of the stream; the
            // buffer is never empty, so read returns 0 only at the end.
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /** Whether this build has the pay plugin. */
    public static boolean isPayEnabled(Context context) {
        try {
            // Passing false skips static initialisation, so the probe only checks that the class
            // exists and runs none of its code.
            Class.forName("com.dorribex.jo.charge.ChargePlugin", false, JoUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
