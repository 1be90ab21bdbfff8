/*
 * Runs a foreground service that posts a notification and starts a background ScanTask as soon as
 * it is created. On every start command it turns a distance setting into a threshold for that
 * task. onCreate runs before the first onStartCommand, so the task already exists when
 * setThreshold is called. The task is kept in a static field and is stopped and cancelled in
 * onDestroy. Binding is not supported: the service is only started, and it asks to be restarted
 * after it is killed.
 */
package com.veltebex.topkeeper.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;

public class AutoOpenService extends Service {
    /**
     * Static, so it is not tied to one service instance. It stays null until onCreate starts
     * scanning.
     */
    private static ScanTask scanTask = null;
    private ServiceState state = ServiceState.START;
    public enum ServiceState {
        START, STOP, SCANNING, OPEN_START, OPEN_END, FINISHED
    }

    int distance;
    int threshold;

    private Handler handler = new Handler();

    /**
     * 显示前台通知，并开始扫描
     */
    private void showForegroundNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(DeviceTypeUtil.getSmallIconRes())
                .setContentTitle(AppUtils.getFlavorAppName())
                .setContentText(getString(R.string.automatic_door_opening));

        NotificationManager mNotificationManager = (NotificationManager) AutoOpenService.this.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        // notify and startForeground both use this id, so they refer to the same notification.
        int nId = 123;
        mNotificationManager.notify(nId, notification);

        startForeground(nId, notification);

        startScanning();
    }

    /**
     * 开始扫描
     */
    private void startScanning() {
        // threshold is still 0 here because onStartCommand has not run yet. The real value arrives
        // later through setThreshold.
        scanTask = new ScanTask(this, threshold);
        scanTask.execute(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            LogUtil.verbose(">>>>>>>>>>>>>>>>4");
            scanTask.stop();
            scanTask.cancel(true);
        }
        stopSelf();
        stopForeground(true);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.verbose(">>>>>>>>>>>>>>>>2");

        // A restart by the system brings no intent, and then the saved distance counts.
        distance = intent != null ? intent.getIntExtra("distance", 25)
                : new UserDao(this).getAutoOpenProgress(PrefUtil.getStringPref("username"));
        // For example, the default distance 25 gives -50 - 25 = -75, so a larger distance gives a
        // lower threshold.
        threshold = -50 - distance;
        scanTask.setThreshold(threshold);

        ToastUtils.showToast(this,R.string.near_to_open_is_started);

        // START_STICKY is what leads to the restart with a null intent that is handled above.
        return START_STICKY;
    }


    @Override
    public boolean stopService(Intent name) {
        // Drops this service's own foreground status and notification before asking the system to
        // stop the service named by the intent.
        LogUtil.verbose(">>>>>>>>>>>>>>>>1");
        stopForeground(true);
        return super.stopService(name);
    }
}
