/*
 * Handles notification broadcasts by dismissing the notification whose id arrives in the "type"
 * extra, then, on a click action, reopening the app. If the app's process is running, it opens the
 * contacts screen with the main screen beneath it. Otherwise it starts the package's launcher
 * activity.
 */
package com.veltebex.topkeeper.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.ContactsActivity;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.ProcessUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // -1 marks a missing id, so no notification is cancelled.
        int type = intent.getIntExtra("type", -1);
        if (type != -1) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(type);
        }

        if (action.equals("notification_clicked")) {
            String processName = "com.veltebex.topkeeper";
            if (ProcessUtil.isProcessRunning(context, processName)) {
                LogUtil.debugWithTag("NotificationReceiver", "the app process is alive");

                Intent mainIntent = new Intent(context, Act_Main.class);
                // A receiver has no activity task of its own, so the first intent needs NEW_TASK.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent contactsIntent = new Intent(context, ContactsActivity.class);
                // Contacts is shown on top, and pressing Back returns to the main screen.
                context.startActivities(new Intent[]{mainIntent, contactsIntent});
            }
            else {
                LogUtil.debugWithTag("NotificationReceiver", "the app process is dead");

                // The package name doubles as the process name checked above.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(processName);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launchIntent);
            }
        }

        if (action.equals("notification_cancelled")) {
        }
    }
}
