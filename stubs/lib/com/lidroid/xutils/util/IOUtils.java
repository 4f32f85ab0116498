/*
 * Stand-in for xUtils 2's IOUtils: closeQuietly, which accepts null.
 */
package com.lidroid.xutils.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored, as the name says
            }
        }
    }
}
