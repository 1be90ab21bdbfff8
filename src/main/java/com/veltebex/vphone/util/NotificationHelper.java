/*
 * Posts push notifications whose tap and swipe-away come back as broadcasts to
 * NotificationBroadcastReceiver. A lazily created singleton keeps the application context and
 * NotificationManager once init is called, and init also cancels notification id 1.
 * showNotification is static and uses only the context passed to it, so it does not depend on
 * init. Each notification is keyed by its type, which serves as both notification id and
 * PendingIntent request code.
 */
package com.veltebex.vphone.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.veltebex.vphone.R;
import com.veltebex.topkeeper.activity.DmCallIncomingActivity;
import com.veltebex.topkeeper.receiver.NotificationBroadcastReceiver;

import org.linphone.mediastream.Version;

public class NotificationHelper {

    public static int defaultFlags;
    private Context appContext;
    private NotificationManager notificationManager;
    private Class<? extends Activity> callActivityClass = DmCallIncomingActivity.class;

    static {
        if (Version.sdkAboveOrEqual(16)) {
        }
        defaultFlags = 0;
    }

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call;
     * JVM class initialization makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static final NotificationHelper instance = new NotificationHelper();
    }

    public void init(Context context) {
        // Keeping the application context rather than the passed one avoids holding an Activity
        // beyond its life.
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * 显示推送通知
     * @param type 通知的type或ID，相同的type通知消息会被覆盖
     */
    public static void showNotification(Context context, String content, String title, int type) {

        // The type extra tells the receiver which notification was tapped. The two intents differ
        // by action, so the tap and dismiss PendingIntents stay distinct; the type is also the
        // request code, so each notification gets PendingIntents of its own.
        Intent notificationIntent = new Intent(context, NotificationBroadcastReceiver.class);
        notificationIntent.setAction("notification_clicked");
        notificationIntent.putExtra("type", type);
        // FLAG_ONE_SHOT makes each PendingIntent usable once, so a second tap on the same
        // notification sends no further broadcast.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, type,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Intent deleteIntent = new Intent(context, NotificationBroadcastReceiver.class);
        deleteIntent.setAction("notification_cancelled");
        deleteIntent.putExtra("type", type);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, type,
                deleteIntent, PendingIntent.FLAG_ONE_SHOT);

        // The default notification sound is set explicitly, because setDefaults below adds only
        // the default lights, not the default sound or vibration.
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.dm_notify_icon)
                        .setContentTitle(content)
                        .setContentText(title)
                        .setSound(notificationSound)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setContentIntent(contentIntent)
                        .setDeleteIntent(deletePendingIntent);

        // Posting with type as the id replaces any shown notification of the same type; for
        // example, two calls with type 3 leave one notification showing the second call's text.
        Notification notification = mBuilder.build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(type, notification);

    }

}
