/*
 * Runs work off the main thread and hands its result back to it. execute calls onPreExecute on the
 * caller's thread, queues doInBackground on a shared worker thread, and then posts onResult to the
 * main looper.
 */
package com.veltebex.topkeeper.database;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask<T> {
    /**
     * One thread is shared by every subclass, so tasks run one at a time, in the order they were
     * queued.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void deliverResult(T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }

    protected abstract T doInBackground();

    public final void execute() {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = doInBackground();
                deliverResult(result);
            }
        });
    }

    protected void onPreExecute() {
        // Implement if needed
    }

    protected void onResult(T result) {
        // Implement if needed
    }
}
