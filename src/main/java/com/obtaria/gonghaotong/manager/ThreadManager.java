/*
 * Provides one shared pool for long tasks. The eagerly built singleton hands out a single
 * ThreadPoolProxy from createLongPool, and the proxy builds its ThreadPoolExecutor on the first
 * execute. The proxy's execute, cancel and getActiveCount synchronize on the proxy, so creating
 * the pool, queuing tasks and cancelling them do not race.
 */
package com.obtaria.gonghaotong.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理类(单例)
 */
public class ThreadManager {

    /**
     * 核心线程数：首页五个标签和运营宝典的四个子页面可以同时加载
     */
    private static final int LONG_POOL_SIZE = 10;

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static ThreadManager instance = new ThreadManager();
    private ThreadPoolProxy longPool;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    /**
     * 长耗时任务的线程池(共用一个)
     */
    public synchronized ThreadPoolProxy createLongPool() {
        // synchronized keeps two simultaneous first callers from each building a proxy.
        if (longPool == null) {
            // Core and maximum sizes are both 10 threads, with a 5000 ms keep-alive passed on to
            // the executor.
            longPool = new ThreadPoolProxy(LONG_POOL_SIZE, LONG_POOL_SIZE, 5000L);
        }
        return longPool;
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor pool;
        private int corePoolSize;
        private int maximumPoolSize;
        private long keepAliveTime;

        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        /**
         * 执行任务，第一次执行时创建线程池
         */
        public synchronized void execute(Runnable run) {
            // Null tasks are dropped instead of being passed to the executor, which would throw.
            if (run == null) {
                return;
            }
            if (pool == null) {
                // Numbers thread names within this pool: longPool-1, longPool-2, and so on.
                final AtomicInteger count = new AtomicInteger(1);
                // The LinkedBlockingQueue has no bound, so the executor never starts threads
                // beyond the core size; an eleventh concurrent task waits in the queue.
                pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                Thread thread = new Thread(r, "longPool-" + count.getAndIncrement());
                                // Daemon threads do not keep the JVM alive at exit.
                                thread.setDaemon(true);
                                return thread;
                            }
                        });
            }
            pool.execute(run);
        }

        /**
         * 取消还在队列中等待的任务
         */
        public synchronized void cancel(Runnable run) {
            if (pool != null) {
                // Removes the task only while it is still queued; a running task is not stopped,
                // and remove returning false is ignored.
                pool.getQueue().remove(run);
            }
        }

        /**
         * 正在执行任务的线程数
         */
        public synchronized int getActiveCount() {
            if (pool == null) {
                return 0;
            }
            return pool.getActiveCount();
        }

        /**
         * 核心线程数(线程池还没创建时也返回设置的大小)
         */
        public int getCorePoolSize() {
            return corePoolSize;
        }
    }
}
