/*
 * Tests real-time messages from login onward. Each delivered message is stored per sender in
 * ContactDao, raises a notification and sets the unread mark on grid item 5. The senders screen
 * lists the senders and opens one sender's thread. Polling is driven by the main looper clock
 * through later, and the test counts TimerMsgReceiver.ACTION_MESSAGE broadcasts to check that a
 * resent message is announced and stored once. The last test checks that a notification tap
 * dismisses only its own notification and starts the main and senders screens.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.ContactsActivity;
import com.veltebex.topkeeper.database.ContactDao;
import com.veltebex.topkeeper.fragment.MsgActivity;
import com.veltebex.topkeeper.receiver.TimerMsgReceiver;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.CommunityApi;
import localserver.LocalServer;
import localserver.ServerData;

/** Issue 4 job 4: real-time messages, their unread mark and notification, the senders and one sender's thread. */
@Config(qualifiers = "h800dp")
public class MessageTest extends AppTest {

    /**
     * All notifications currently posted through the application's NotificationManager shadow.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The unread view inside grid child 5, the item that opens ContactsActivity.
     */
    private static View unreadMark(Activity main) {
        GridView grid = (GridView) main.findViewById(R.id.gv_main);
        return grid.getChildAt(5).findViewById(R.id.unread_number);
    }

    /**
     * Moves the main looper's clock forward by ms and runs the work that falls due, which is what
     * fires the timed polls.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void newMessageIsMarkedNotifiedAndReadThroughTheSendersList() throws Exception {
        ServerData.User ann = user("ann", "pw1");
        CommunityApi.sendMessage(ann, "Front gate", "Parcel at the door");
        CommunityApi.sendMessage(ann, "Property office", "Meeting at 7");
        Act_Main main = logIn("ann", "pw1");

        // Waits until both senders are stored, then until the server has no pending messages left
        // for the user, meaning both receipts arrived.
        waitFor("the messages", () -> new ContactDao(app).getContacts("ann").size() == 2);
        waitFor("their receipt", () -> CommunityApi.pendingMessages.get("ann").isEmpty());
        idle();
        assertEquals(View.VISIBLE, unreadMark(main).getVisibility());
        assertEquals(2, notifications().size());
        assertEquals("Front gate", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Parcel at the door", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // Grid item 5 opens the senders list.
        MainScreenTest.clickGridItem(main, 5);
        ContactsActivity contacts = startedActivity(ContactsActivity.class);
        idle();
        ListView senders = (ListView) contacts.findViewById(R.id.lv_contacts);
        assertEquals(2, senders.getAdapter().getCount());
        // Row 1 holds the first sender. Its name is bold because its message is unread.
        View row = senders.getChildAt(1);
        assertEquals("Front gate", ((TextView) row.findViewById(R.id.frag_msg_name)).getText().toString());
        assertEquals("Parcel at the door", ((TextView) row.findViewById(R.id.frag_msg_info)).getText().toString());
        assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.frag_msg_name)).getTypeface().getStyle());

        senders.performItemClick(row, 1, 1);
        MsgActivity thread = startedActivity(MsgActivity.class);
        ListView messages = (ListView) thread.findViewById(R.id.msg_list);
        // The thread shows only this sender's one message.
        assertEquals(1, messages.getAdapter().getCount());
        View message = messages.getAdapter().getView(0, null, messages);
        assertEquals("Parcel at the door", ((TextView) message.findViewById(R.id.tv_msg_content)).getText().toString());
        // The other sender's message is still unread, so opening one thread leaves the unread flag
        // set.
        assertTrue(new ContactDao(app).hasUnread());

        // Opening the second sender as well leaves nothing unread.
        senders.performItemClick(senders.getChildAt(0), 0, 0);
        assertFalse(new ContactDao(app).hasUnread());
        // Returning RESULT_OK from the senders screen makes the main screen refresh its mark,
        // which becomes INVISIBLE rather than GONE.
        shadowOf(main).receiveResult(new Intent(main, ContactsActivity.class), Activity.RESULT_OK, null);
        idle();
        assertEquals(View.INVISIBLE, unreadMark(main).getVisibility());
    }

    @Test
    public void pollingRepeatsEveryTenSecondsStoresEachMessageOnceAndStopsOnEnd() throws Exception {
        ServerData.User ann = user("ann", "pw1");
        AtomicInteger announced = new AtomicInteger();
        // Counts each ACTION_MESSAGE broadcast, one per message the app announces as new.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.incrementAndGet();
            }
        }, new IntentFilter(TimerMsgReceiver.ACTION_MESSAGE));
        logIn("ann", "pw1");
        // The first poll happens right after login. The message is queued only after it.
        waitFor("the first poll", () -> server.requestsTo("/veltebex/app/rtdatas").size() == 1);
        // The receipt gets lost, so the server sends the message again.
        server.route("/veltebex/app/rtdatas/result", r -> LocalServer.ret(1500, "busy"));
        CommunityApi.sendMessage(ann, "Front gate", "Parcel at the door");

        // Ten seconds later the second poll delivers the message and announces it once.
        later(10000);
        waitFor("the second poll's message", () -> announced.get() == 1);
        // The third poll gets the same message again. The test waits for that poll and for its
        // second receipt.
        later(10000);
        waitFor("the third poll", () -> server.requestsTo("/veltebex/app/rtdatas").size() == 3);
        waitFor("its receipt", () -> server.requestsTo("/veltebex/app/rtdatas/result").size() == 2);
        idle();
        // The resent copy is neither announced a second time nor stored twice.
        assertEquals(1, announced.get());
        assertEquals(1, new ContactDao(app).getMessages("ann", "Front gate").size());

        // After ACTION_END, 30,000 ms of looper time, which is three ten-second periods, add no
        // poll.
        TimerMsgReceiver.sendTimerAction(app, TimerMsgReceiver.ACTION_END);
        later(30000);
        assertEquals(3, server.requestsTo("/veltebex/app/rtdatas").size());
    }

    @Test
    public void aNotificationClickDismissesOnlyItsOwnAndOpensTheSendersOverTheMainScreen() throws Exception {
        ServerData.User ann = user("ann", "pw1");
        CommunityApi.sendMessage(ann, "Front gate", "Parcel at the door");
        CommunityApi.sendMessage(ann, "Property office", "Meeting at 7");
        logIn("ann", "pw1");
        waitFor("the notifications", () -> notifications().size() == 2);
        shadowOf(app).clearNextStartedActivities();

        // Taps the second notification by sending its content intent.
        Notification tapped = notifications().get(1);
        tapped.contentIntent.send();
        idle();
        // Only the tapped notification is dismissed. The one left has the other sender's title.
        assertEquals(1, notifications().size());
        assertFalse(tapped.extras.getString(Notification.EXTRA_TITLE)
                .equals(notifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        Set<String> started = new HashSet<>();
        // Drains every started activity into a set, so order and repeats do not matter.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        // The tap starts both the main screen and the senders list over it.
        assertEquals(new HashSet<>(Arrays.asList(Act_Main.class.getName(), ContactsActivity.class.getName())), started);
    }
}
