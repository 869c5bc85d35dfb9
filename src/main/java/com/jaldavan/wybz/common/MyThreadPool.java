package com.jaldavan.wybz.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloads and other slow tasks off the main thread.
 */
public class MyThreadPool {

    private static MyThreadPool instance;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized MyThreadPool getInstance() {
        if (instance == null) {
            instance = new MyThreadPool();
        }
        return instance;
    }

    public void doTask(Runnable task) {
        pool.execute(task);
    }
}
