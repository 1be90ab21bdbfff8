/*
 * Two static entry points share one main-thread Handler and one thread pool: post queues a task on
 * the main looper, execute runs it on a pool thread. Both return at once, before the task runs.
 */
package com.veltebex.vphone.task;

import android.os.Handler;
import android.os.Looper;

import com.veltebex.vphone.task.callback.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * post runs a task on the main thread, execute on a background thread.
 */
public class TaskScheduler {

    /**
     * Bound to the main looper, so post works from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes threads as needed and reuses idle ones, with no limit on their number.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void post(final Task task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        });
    }

    public static void execute(final Task task) {
        background.execute(new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        });
    }
}
