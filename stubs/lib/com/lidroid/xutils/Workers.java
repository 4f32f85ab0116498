/*
 * Part of the xUtils 2 stand-in (HttpUtils, BitmapUtils): the small shared pool their background
 * work runs on. Up to 4 daemon threads named "xutils-stub-<n>"; a thread that has been idle for
 * 2 s ends, so when no such thread is alive nothing is queued or running.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

    private Workers() {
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
