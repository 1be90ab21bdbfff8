/*
 * Tests the key list reached from the door tab's right button, which shows every key the logged-in
 * user holds and opens a door on a tap. Each test logs in with simulated doors, opens the list
 * through openKeyList, reads rows through row and name, and checks four things: the order after a
 * scan, the opening of the door, the handling of keys outside their validity window, and the
 * request to turn Bluetooth on. The simulated devices are reached by serial through
 * SimulatedDevices, so a test can change a door's reach or count its opens.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligoo.sdk.SimulatedDevice;
import com.intelligoo.sdk.SimulatedDevices;
import com.veltebex.topkeeper.activity.Act_AccessDevList;
import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.database.AccessDeviceDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Issue 5 job 2: the key list that the door tab's right button opens. */
public class KeyListTest extends AppTest {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. Being a long, it keeps products such
     * as 30 * DAY (2,592,000,000) from overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Builds a fresh row view for the position straight from the adapter, with no recycled view.
     * This works even for rows the ListView has not laid out.
     */
    private static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    /**
     * Reads the door name that a row shows in its frag_lock_info text.
     */
    private static String name(ListView rows, int position) {
        return ((TextView) row(rows, position).findViewById(R.id.frag_lock_info)).getText().toString();
    }

    /**
     * Formats an instant as yyyyMMddHHmmss, the same shape this test stores in a key's start_date
     * and end_date.
     */
    private static String date(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Clicks the door tab's right button and returns the ListView of the Act_AccessDevList that
     * the click started. A test must call this after login, while main is on screen.
     */
    private ListView openKeyList(Act_Main main) {
        click(main, R.id.dm_open_right_button);
        return startedActivity(Act_AccessDevList.class).findViewById(R.id.listView);
    }

    @Test
    public void keyListPutsDoorsInReachFirstAndATapOpensThatDoor() throws Exception {
        Act_Main main = logInWithKeys("ann", door("S1", "Front gate", -60), door("S2", "Garage", -95));
        // Marks the first door out of reach, so the scan should move the reachable Garage above it
        // even though Garage was added second.
        SimulatedDevices.get("S1").inRange = false;
        SimulatedDevice garage = SimulatedDevices.get("S2");

        ListView rows = openKeyList(main);
        assertEquals(2, rows.getAdapter().getCount());
        // Waits for the scan to reorder the list and put the reachable door first. The count is
        // already 2 before the scan ends.
        advanceUntil("the scan", () -> "Garage".equals(name(rows, 0)));
        assertEquals("Front gate", name(rows, 1));

        // Taps the row's frag_item view, not the row itself, because that inner view carries the
        // open action.
        row(rows, 0).findViewById(R.id.frag_item).performClick();
        advanceUntil("the open", () -> garage.openCount == 1);
        waitForToast(R.string.open_succeed);
    }

    @Test
    public void keysOutsideTheirValidityDoNotOpenAndAnExpiredOneCanBeDeleted() throws Exception {
        // One clock reading fixes both windows. With it, Future's window runs from now + 1 day to
        // now + 30 days, and Past's runs from now − 30 days to now − 1 day.
        long now = System.currentTimeMillis();
        Act_Main main = logInWithKeys("ann",
                door("S1", "Future", -60).put("start_date", date(now + DAY)).put("end_date", date(now + 30 * DAY)),
                door("S2", "Past", -60).put("start_date", date(now - 30 * DAY)).put("end_date", date(now - DAY)));
        ListView rows = openKeyList(main);

        // Row 0 is Future, whose start is still a day away, so the tap only shows a toast and
        // opens nothing.
        row(rows, 0).findViewById(R.id.frag_item).performClick();
        waitForToast(R.string.unreach_the_useful_time);

        // Row 1 is Past, whose end has passed, so the tap asks through a dialog whether to delete
        // the key.
        row(rows, 1).findViewById(R.id.frag_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.out_of_limit_date), shadowOf(dialog).getMessage().toString());
        // Confirming deletes the Past key from the database and from the adapter. The key that is
        // not yet valid stays.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(new AccessDeviceDao(app).findDevice("ann", "S2"));
        assertEquals(1, rows.getAdapter().getCount());
        assertNotNull(new AccessDeviceDao(app).findDevice("ann", "S1"));
        // Neither door was opened by any of the taps above.
        assertEquals(0, SimulatedDevices.get("S1").openCount + SimulatedDevices.get("S2").openCount);

        // With Bluetooth off a tap asks to turn it on.
        BluetoothAdapter.getDefaultAdapter().disable();
        row(rows, 0).findViewById(R.id.frag_item).performClick();
        // The tap starts the system's enable-Bluetooth request in place of an open.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
    }
}
