package com.zalnovia.pennote.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    private static final String LOG_TAG = StreamUtil.class.getName();
    private static final int BUFFER_SIZE = 8192;

    private StreamUtil() {
    } //suppress instantiation

    /**
     * Copies everything left in the input to the output and flushes it. Neither stream is closed.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        outputStream.flush();
    }

    /**
     * Null is ignored, and an error while closing is only logged, so this is safe in finally
     * blocks.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
    }
}
