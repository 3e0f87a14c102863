/*
 * Stands in for the DU ad SDK (com.duapps.ad): the SDK's background threads.
 */
package com.duapps.ad.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "du-ad-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
