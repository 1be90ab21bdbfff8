// Stand-in for the obfuscated support class `android.support.v4.app.aj` (NotificationCompat in the support-v4
// AAR). Its nested `d` is NotificationCompat.Builder over android.app.Notification.Builder, posting on a
// default channel that it creates when missing (needed from API 26 for notify() to show anything).
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class aj {
    static final String DEFAULT_CHANNEL_ID = "default";

    public static class d {
        private final Notification.Builder mBuilder;

        public d(Context context) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            mBuilder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
        }

        /** setWhen(long) */
        public d a(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        /** setSmallIcon(int) */
        public d a(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle(CharSequence) */
        public d a(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        /** setContentText(CharSequence) */
        public d b(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        /** setSound(Uri) */
        public d a(Uri sound) {
            mBuilder.setSound(sound);
            return this;
        }

        /** setDefaults(int) */
        public d b(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        /** setContentIntent(PendingIntent) */
        public d a(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        /** setDeleteIntent(PendingIntent) */
        public d b(PendingIntent intent) {
            mBuilder.setDeleteIntent(intent);
            return this;
        }

        /** build() */
        public Notification a() {
            return mBuilder.build();
        }
    }
}
