/*
 * Part of the xUtils 2 stand-in (HttpUtils, BitmapUtils): the small shared pool their background
 * work runs on, and their HTTP connections. Up to 4 daemon threads named "xutils-stub-<n>"; a
 * thread that has been idle for 2 s ends, so when no such thread is alive nothing is queued or
 * running.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class Workers {

    static final ThreadPoolExecutor EXECUTOR;

    static {
        EXECUTOR = new ThreadPoolExecutor(4, 4, 2, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "xutils-stub-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private static final int TIMEOUT_MILLIS = 15 * 1000;

    private Workers() {
    }

    /** A connection to the URL, with the connect and read timeouts set. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        return conn;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
