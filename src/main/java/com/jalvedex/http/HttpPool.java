/*
 * The worker threads that run the app's HTTP requests off the main thread.
 */
package com.jalvedex.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs each started URLRequest on a fixed set of worker threads, so requests wait in the
 * executor's queue once all workers are busy.
 */
public class HttpPool {

    /**
     * At most three requests run at once; a fourth waits until a worker frees.
     */
    private static final int THREADS = 3;

    private final ExecutorService executor = Executors.newFixedThreadPool(THREADS,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Workers are daemon threads, so queued or running requests do not keep the
                    // JVM alive.
                    Thread thread = new Thread(r, "http-pool");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public void start(URLRequest request) {
        executor.execute(request);
    }
}
