// Stand-in for linphone-android's org.linphone.LinphoneService (no jar is served): the service that keeps the SIP
// core (LinphoneManager) running. Ready once created by the system (startService, or Robolectric.buildService
// ...create()); when the manager is brought up without it (LinphoneManager.createAndStart / getInstance), an
// in-process instance over the application context plays its part. It opens the incoming-call screen and the
// push preview screen.
package org.linphone;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.veltebex.topkeeper.activity.DmCallIncomingActivity;
import com.veltebex.vphone.activity.DMPreviewActivity;

public class LinphoneService extends Service {

    private static volatile LinphoneService instance;

    private Class<? extends Activity> incomingReceivedActivity = DmCallIncomingActivity.class;

    // Not synchronized on this class: LinphoneManager calls in while holding its own lock.
    public static boolean isReady() {
        return instance != null && LinphoneManager.isInstanciated();
    }

    public static LinphoneService instance() {
        LinphoneService service = instance;
        if (service == null || !LinphoneManager.isInstanciated()) {
            throw new RuntimeException("LinphoneService not instantiated yet");
        }
        return service;
    }

    static synchronized void startInProcess(Context appContext) {
        if (instance == null) {
            LinphoneService service = new LinphoneService();
            service.attachBaseContext(appContext);
            instance = service;
        }
    }

    /** The manager is gone: no instance is ready any more. */
    static synchronized void detach() {
        instance = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LinphoneService.class) {
            if (instance != null) {
                incomingReceivedActivity = instance.incomingReceivedActivity;
            }
            instance = this;
        }
        LinphoneManager.createAndStart(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The screen opened when a call comes in. */
    public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
        incomingReceivedActivity = activity;
    }

    /** A door's push arrived: opens the preview screen for the call info stored under connTime. */
    public void onPreviewReceived(long connTime) {
        startActivity(new Intent(this, DMPreviewActivity.class).putExtra("connTime", connTime)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void onIncomingReceived() {
        startActivity(new Intent(this, incomingReceivedActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
