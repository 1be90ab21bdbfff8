/*
 * Listens to the accelerometer while running. When the phone is shaken hard enough, it asks
 * AccessController to open a door in shake mode, using a threshold derived from the configured
 * distance. A static flag stops further shakes from triggering until the attempt is refused as too
 * frequent or the result listener reports an exception. Listening starts in onStartCommand and
 * stops in onDestroy, which also drops the sensor, listener and vibrator references. The service
 * cannot be bound and asks to be restarted after it is killed.
 */
package com.veltebex.topkeeper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Vibrator;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.ActivityStack;
import com.veltebex.topkeeper.util.OpenMode;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.vphone.api.Listeners;
import com.veltebex.vphone.exception.SdkException;

public class ShakeOpenService extends Service {
    /**
     * Static, so all instances share it. Within this class it is cleared only on a too-frequent
     * refusal or in resultListener.onException.
     */
    private static boolean shakeInProgress = false;

    private SensorManager sensorManager;
    public long lastShakeTime;
    private Vibrator vibrator;
    int distance;
    int threshold;

    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            // This is the length of the acceleration vector, and it includes gravity. A phone
            // lying still reads about 9.8, which is below the 13 cut-off. A reading of x=8, y=6,
            // z=9 gives sqrt(181) ≈ 13.45, which triggers an attempt.
            float currentAcceleration = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
            if (currentAcceleration > 13 && !shakeInProgress) {
                UserDao userDao = new UserDao(ShakeOpenService.this);
                int bgMode = userDao.getShakeOpenBgMode(PrefUtil.getStringPref("username"));
                // The phone vibrates for 400 ms only when the stored background mode for the
                // signed-in user is 0.
                if (bgMode == 0) {
                    vibrator.vibrate(400);
                }
                // The flag is set before openDoor, so sensor events that arrive while the request
                // is pending are ignored.
                shakeInProgress = true;
                lastShakeTime = System.currentTimeMillis();
                int confirmId = AccessController.openDoor(threshold, 1, OpenMode.SHAKEOPEN, resultListener);
                // A too-frequent refusal means no attempt was made, so the flag is reset at once
                // to let the next shake try again.
                if (confirmId == AccessController.RESULT_TOO_FREQUENT) {
                    ToastUtils.showToast(ActivityStack.getInstance().peek(),R.string.scan_frequently);
                    shakeInProgress = false;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null && shakeListener != null) {
            sensorManager.unregisterListener(shakeListener);
        }
        sensorManager = null;
        shakeListener = null;
        vibrator = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 读取操作距离; a restart by the system brings no intent, and then the saved distance counts
        distance = intent != null ? intent.getIntExtra("distance", 25)
                : new UserDao(this).getShakeOpenProgress(PrefUtil.getStringPref("username"));
        // For example, the default distance 25 gives -50 - 25 = -75.
        threshold = -50 - distance;

        ToastUtils.showToast(this,R.string.shake_to_open_is_started);

        // shakeListener gets no events until this registration, so shakes before the first start
        // command are not seen.
        if (sensorManager != null) {
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        return START_STICKY;
    }


    Listeners.ExceptionListener resultListener = new Listeners.ExceptionListener() {
        @Override
        public void onException(int status, SdkException exception) {
            // Clearing the flag lets the next strong shake start a new open attempt.
            shakeInProgress = false;
        }
    };


}
