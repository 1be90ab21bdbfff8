/*
 * Keeps at most one pending finish of the activity on a single daemon thread: onActivity() cancels
 * the pending countdown and schedules a new one, and shutdown() cancels it and closes the
 * executor, after which onActivity() schedules nothing.
 */
package com.veltebex.topkeeper.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanner after five minutes without activity. Each onActivity() starts the five
 * minutes again; shutdown() stops the timer for good.
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    /**
     * Daemon thread, so a countdown still pending does not keep the JVM from exiting.
     */
    private final ScheduledExecutorService inactivityTimer =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "InactivityTimer");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private final Activity activity;
    /**
     * Null while no countdown is pending; both synchronized methods replace it.
     */
    private ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        // A shut-down executor would reject schedule() with RejectedExecutionException, so once
        // shutdown() has run, activity no longer restarts the timer.
        if (!inactivityTimer.isShutdown()) {
            inactivityFuture = inactivityTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    // The activity is finished on its own thread.
                    activity.runOnUiThread(new FinishListener(activity));
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    public synchronized void shutdown() {
        cancel();
        inactivityTimer.shutdown();
    }

    private void cancel() {
        if (inactivityFuture != null) {
            // cancel(true) also interrupts the task if it is already running.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }
}
