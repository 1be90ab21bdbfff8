// Stand-in for linphone-android's org.linphone.LinphoneService (no jar is served): the service that keeps the SIP
// core (LinphoneManager) running. Ready once created by the system (startService, or Robolectric.buildService
// ...create()); when the manager is brought up without it (LinphoneManager.createAndStart / getInstance), an
// in-process instance over the application context plays its part. It opens the screens the app hands it: the
// incoming-call screen it was given, and the app's screen for ACTION_PREVIEW (declared in its manifest) on a push.
package org.linphone;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public class LinphoneService extends Service {

    private static volatile LinphoneService instance;

    /** The action of the app's preview screen, which its manifest declares. */
    public static final String ACTION_PREVIEW = "org.linphone.action.PREVIEW";

    private Class<? extends Activity> incomingReceivedActivity;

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

    /** A door's push arrived: opens the app's preview screen for the call info stored under connTime. */
    public void onPreviewReceived(long connTime) {
        Intent intent = new Intent(ACTION_PREVIEW).setPackage(getPackageName());
        ResolveInfo screen = getPackageManager().resolveActivity(intent, 0);
        if (screen != null) {
            startActivity(intent.setClassName(screen.activityInfo.packageName, screen.activityInfo.name)
                    .putExtra("connTime", connTime).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** A call rings: opens the incoming-call screen, if the app gave one. */
    void onIncomingReceived() {
        if (incomingReceivedActivity != null) {
            startActivity(new Intent(this, incomingReceivedActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
