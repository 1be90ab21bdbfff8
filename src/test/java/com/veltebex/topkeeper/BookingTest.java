/*
 * Drives the room-booking screens in Robolectric. The first test picks day 15 in the date screen's
 * calendar and checks that the list screen and then the booking form carry that date, the chosen
 * room and the chosen time slot. It then picks day 20 from the form's own dialog calendar. The
 * second test opens the form empty and checks which prompt toast each press of the order button
 * gives until both a time and a room are picked. Expected dates are built from the current month,
 * so the tests hold in any month.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltebex.topkeeper.activity.OrderRoomActivity;
import com.veltebex.topkeeper.activity.OrderRoomDateActivity;
import com.veltebex.topkeeper.activity.OrderRoomListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Booking a room: the calendar, the room and time list, and the booking form with its own date picker. */
public class BookingTest extends AppTest {

    /** The clickable day cell with this number under root. */
    private static View day(View root, String number) {
        // A match needs all three: a TextView, clickable, and exactly this text, so non-clickable
        // labels showing the same digits are passed over.
        if (root instanceof TextView && root.isClickable() && number.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first in child index order, and the first match wins, so if two clickable cells
        // read "15" the earlier one in the tree is tapped.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = day(((ViewGroup) root).getChildAt(i), number);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers call performClick on the result at once, so a day that is not found fails the
        // test with a NullPointerException.
        return null;
    }

    /**
     * The date text the screens should show is year, month and day joined by hyphens with no zero
     * padding, so day 15 of the third month of year Y gives "Y-3-15". Calendar.MONTH counts from
     * zero, hence the +1.
     */
    private static String thisMonths(int day) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + day;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Compares the exact text of the most recent toast only, so a toast that is already showing
     * with this text passes at once.
     */
    private void waitForToastText(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /** Taps the n-th item of a horizontal list. */
    private static void pick(Activity screen, int listId, int n) {
        ((RecyclerView) screen.findViewById(listId)).getChildAt(n).performClick();
    }

    @Test
    public void aDayARoomAndATimeLeadToTheFilledForm() throws Exception {
        // setup() runs the activity through create, start and resume, so the calendar is laid out
        // before its day cells are searched.
        OrderRoomDateActivity dates = Robolectric.buildActivity(OrderRoomDateActivity.class).setup().get();

        // The tap on day 15 is what opens the list screen, and the date label on that screen is
        // checked against it.
        day(dates.findViewById(R.id.main_dp), "15").performClick();
        OrderRoomListActivity list = startedActivity(OrderRoomListActivity.class);
        assertEquals(thisMonths(15), text(list, R.id.tv_room_date));

        // The order button is pressed first with nothing picked and then with room position 3 but
        // no time. Each press must only toast, and the null peek shows that neither press started
        // a screen.
        click(list, R.id.btn_order_room);
        waitForToastText("请选择房间号");
        pick(list, R.id.rv_room_number, 3);
        waitForToastText("选择的是：2003");
        click(list, R.id.btn_order_room);
        waitForToastText("请选择住房时间");
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Position 12 of the time list must be the 10:12 slot, and the label copies the slot text
        // including its status.
        pick(list, R.id.rv_room_time, 12);
        assertEquals("10:12-11:12（可用）", text(list, R.id.tv_choose_room_time));
        click(list, R.id.btn_order_room);

        // The form receives all three choices from the list screen.
        OrderRoomActivity form = startedActivity(OrderRoomActivity.class);
        assertEquals(thisMonths(15), text(form, R.id.tv_room_date));
        assertEquals("2003", text(form, R.id.tv_choose_room));
        assertEquals("10:12-11:12（可用）", text(form, R.id.tv_choose_room_time));
        // Tapping the date row opens a dialog calendar. Picking day 20 must close the dialog and
        // replace the form's date.
        click(form, R.id.rl_order_room);
        Dialog calendar = ShadowDialog.getLatestDialog();
        day(calendar.getWindow().getDecorView(), "20").performClick();
        assertFalse(calendar.isShowing());
        assertEquals(thisMonths(20), text(form, R.id.tv_room_date));
    }

    @Test
    public void theEmptyFormAsksForARoomThenATime() throws Exception {
        OrderRoomDateActivity dates = Robolectric.buildActivity(OrderRoomDateActivity.class).setup().get();
        // right_layout on the date screen opens the form directly, so no room or time has been
        // chosen yet.
        click(dates, R.id.right_layout);
        OrderRoomActivity form = startedActivity(OrderRoomActivity.class);
        assertEquals("", text(form, R.id.tv_choose_room));

        click(form, R.id.btn_order_room);
        waitForToastText("请选择房间号");
        // Picking a time alone still leaves the room prompt on the next press.
        pick(form, R.id.rv_room_time, 0);
        waitForToastText("选择的是：" + text(form, R.id.tv_choose_room_time)); // each toast has a thread of its own
        click(form, R.id.btn_order_room);
        waitForToastText("请选择房间号");
        // Room position 19 reads "20019", while position 3 on the list screen read "2003".
        pick(form, R.id.rv_room_number, 19);
        assertEquals("20019", text(form, R.id.tv_choose_room));
        click(form, R.id.btn_order_room);
        assertTrue("the filled form closes", form.isFinishing());
        assertNull("and opens no other form", shadowOf(app).getNextStartedActivity());

        // left_layout works as the date screen's back button and finishes it.
        click(dates, R.id.left_layout);
        assertTrue(dates.isFinishing());
    }
}
