/*
 * Creates fixed-size thread pools whose threads are named daemon threads. Each pool takes a global
 * number from POOL_NUMBER when its factory is built, and each thread takes a per-pool number.
 * Names come out like yq-fixed-4-pool-1-thread-2.
 */
package com.yq.sdk.common.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类
 */
public class ThreadUtils {

    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    /**
     * 固定线程数的线程池
     *
     * @param size 线程数
     * @return ThreadPoolExecutor4Util
     */
    public static ExecutorService getFixedPool(final int size) {
        // With core equal to max and a keep-alive of 0, the pool holds size threads once they are
        // created. The unbounded LinkedBlockingQueue makes extra tasks wait rather than be
        // rejected. A size below 1 makes ThreadPoolExecutor throw IllegalArgumentException.
        return new ThreadPoolExecutor4Util(size, size, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), "fixed-" + size);
    }

    public static final class ThreadPoolExecutor4Util extends ThreadPoolExecutor {

        ThreadPoolExecutor4Util(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue, final String name) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThreadFactory() {
                // Built once per pool when the factory is created, so all threads of one pool
                // share this prefix.
                private final String namePrefix = "yq-" + name + "-pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, namePrefix + threadNumber.getAndIncrement());
                    // Daemon threads do not keep the JVM alive, so queued tasks are not waited for
                    // when it exits.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }
}
