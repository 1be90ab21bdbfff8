package com.veltebex.topkeeper.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.OpenMode;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.vphone.api.Listeners;
import com.veltebex.vphone.exception.SdkException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Near-to-open's scan loop, run by AutoOpenService. Each pass asks AccessController, on the main
 * thread, to open the strongest of the user's near-open doors heard above the threshold
 * (OpenMode.AUTOOPEN) and waits for the outcome. After a door opened, no pass runs until the
 * user's spacing has passed, when it is on (user_info enable_auto_open_space and
 * auto_open_space_time seconds, read before each pass). execute(true) repeats the passes until
 * stop() or cancel(true); execute(false) makes one pass.
 */
public class ScanTask extends AsyncTask<Boolean, Void, Void> {

    /** Pause between two passes. */
    private static final long PASS_INTERVAL_MS = 500;

    /** How long each scan listens, in seconds. */
    private static final int SCAN_SECONDS = 1;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int threshold;
    private volatile boolean running = true;
    /** SystemClock.elapsedRealtime() of the last door opened, or -1 while none has. */
    private volatile long lastOpenTime = -1;

    public ScanTask(Context context, int threshold) {
        this.context = context.getApplicationContext();
        this.threshold = threshold;
    }

    /** Takes effect from the next pass. */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** Ends the loop after the current pass; a pass still waiting for its scan is given up. */
    public void stop() {
        running = false;
    }

    private boolean active() {
        return running && !isCancelled();
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        boolean repeat = params.length > 0 && Boolean.TRUE.equals(params[0]);
        try {
            do {
                if (!inSpacing()) {
                    pass();
                }
                Thread.sleep(PASS_INTERVAL_MS);
            } while (repeat && active());
        } catch (InterruptedException e) {
            // cancel(true) interrupts the loop.
        }
        return null;
    }

    /**
     * Whether the spacing after the last open is on and has not yet passed.
     */
    private boolean inSpacing() {
        if (lastOpenTime < 0) {
            return false;
        }
        UserDao userDao = new UserDao(context);
        String username = PrefUtil.getStringPref("username");
        if (userDao.getEnableAutoOpenSpace(username) != 1) {
            return false;
        }
        long spacing = userDao.getAutoOpenSpaceTime(username) * 1000L;
        return SystemClock.elapsedRealtime() - lastOpenTime < spacing;
    }

    /**
     * One scan-and-open on the main thread; returns once its outcome is known or the task ends.
     */
    private void pass() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!active()) {
                    done.countDown();
                    return;
                }
                AccessController.openDoor(threshold, SCAN_SECONDS, OpenMode.AUTOOPEN, new Listeners.ExceptionListener() {
                    @Override
                    public void onException(int result, SdkException exception) {
                        if (result == 0) {
                            lastOpenTime = SystemClock.elapsedRealtime();
                        }
                        done.countDown();
                    }
                });
            }
        });
        while (active() && !done.await(100, TimeUnit.MILLISECONDS)) {
            // Waits for the outcome, looking at stop() every 100 ms.
        }
    }
}
