/*
 * Posts a notification that plays the default notification tone and uses the default lights.
 * Tapping it or dismissing it sends a broadcast to NotificationBroadcastReceiver. Calling this
 * again with the same id replaces the notification already shown under it.
 */
package com.veltebex.topkeeper.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.veltebex.topkeeper.receiver.NotificationBroadcastReceiver;

public class NotificationUtil {
    public static void showNotification(Context context, String title, String content, int id) {
        // Both intents carry id as the "type" extra and are told apart by action. The id is also
        // the request code, so each notification gets PendingIntents of its own.
        Intent actionIntent = new Intent(context, NotificationBroadcastReceiver.class);
        actionIntent.setAction("notification_clicked");
        actionIntent.putExtra("type", id);
        // FLAG_ONE_SHOT lets each PendingIntent fire only once. Tap and dismiss use separate
        // intents with distinct actions, so each can still be delivered once.
        PendingIntent pendingActionIntent = PendingIntent.getBroadcast(context, id, actionIntent, PendingIntent.FLAG_ONE_SHOT);

        Intent cancelIntent = new Intent(context, NotificationBroadcastReceiver.class);
        cancelIntent.setAction("notification_cancelled");
        cancelIntent.putExtra("type", id);
        PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context, id, cancelIntent, PendingIntent.FLAG_ONE_SHOT);

        // The default tone is set explicitly, and DEFAULT_LIGHTS adds only the default light
        // pattern, so no vibration is requested.
        Uri notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(DeviceTypeUtil.getSmallIconRes())
                .setContentTitle(title)
                .setContentText(content)
                .setSound(notificationTone)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingActionIntent)
                .setDeleteIntent(pendingCancelIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id that is already showing updates that notification instead of adding
        // a second one.
        notificationManager.notify(id, notificationBuilder.build());
    }
}
