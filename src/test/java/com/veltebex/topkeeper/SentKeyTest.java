/*
 * Tests sending device keys, and listing and deleting the keys a user has sent, against the local
 * server and the SendKeyDao cache. Each test seeds a logged-in sender who holds a key for one
 * device, then opens a screen through screen() with the device's serial and MAC extras. It drives
 * the screen with type and click and checks toasts, server-side key lists and cached rows. The
 * delete list is read through rows(), which waits for a given row count before the views that
 * text() reads exist. Server keys, cache rows and the client_id preference are set before the
 * screen is built, so its first load already sees them.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.activity.device_manager.Act_DeleteKey;
import com.veltebex.topkeeper.activity.device_manager.Act_Device_Info;
import com.veltebex.topkeeper.activity.device_manager.Act_ManageKey;
import com.veltebex.topkeeper.activity.device_manager.Act_SendKey;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.SendKeyDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DeviceMessage;
import com.veltebex.topkeeper.util.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import localserver.DeviceApi;
import localserver.ServerData;

/** Issue 7 job 5: keys sent for a device, their list and their deletion. */
public class SentKeyTest extends AppTest {

    /**
     * The MAC is the serial with a "MAC-" prefix, and the same pair is given to the local key and
     * to every screen launch.
     */
    private static final String SN = "K0001";
    private static final String MAC = "MAC-" + SN;
    /**
     * Extra keys under which screen() hands the device's serial and MAC to each screen it builds.
     */
    private static final String SN_EXTRA = "com.intelligoo.app.domain.DeviceDom.DEVICE_SN";
    private static final String MAC_EXTRA = "com.intelligoo.app.domain.DeviceDom.DEVICE_MAC";

    /** Ann, logged in, holding the device's key with this privilege, here and on the server. */
    private ServerData.User ann(int privilege) throws Exception {
        // The key is registered twice: on the server user's key list with the requested privilege,
        // and locally through bleKey with the same privilege. The screens then find the device
        // locally, and the server judges the same privilege.
        ServerData.User ann = user("ann", "secret1");
        ann.keys.add(door(SN, "Gate", -60).put("privilege", privilege));
        bleKey("ann", SN, MAC, 2, privilege, "");
        // Saving client_id makes later requests go out as this user; a test can overwrite it
        // afterwards to make the server refuse, as the fallback test does.
        PrefUtil.savePref("client_id", ann.clientId, app);
        return ann;
    }

    /**
     * Builds and fully sets up any activity with the serial and MAC extras, skipping the screens
     * that would otherwise launch it.
     */
    private <T extends android.app.Activity> T screen(Class<T> type) {
        Intent intent = new Intent(app, type).putExtra(SN_EXTRA, SN).putExtra(MAC_EXTRA, MAC);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private ListView rows(Act_DeleteKey list, int count) {
        ListView rows = list.findViewById(R.id.sendkey_list);
        // The condition checks the adapter for null before its count, because the list may have no
        // adapter yet; populateItems then lays out rows so getChildAt returns real views. A count
        // of 0 waits for the list to empty after a deletion.
        waitFor(count + " rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        shadowOf(rows).populateItems();
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fills receiver, start and end in that order, then taps send; empty start and end send a key
     * without a time limit, as the last test's empty end_date shows.
     */
    private void send(Act_SendKey send, String receiver, String start, String end) {
        type(send, R.id.et_send_key_receiver, receiver);
        type(send, R.id.et_send_key_start, start);
        type(send, R.id.et_send_key_end, end);
        click(send, R.id.bt_send_key_send);
    }

    @Test
    public void keyManagementSendsAKeyTheReceiverGets() throws Exception {
        ServerData.User bob = user("bob", "secret2");
        // The sender holds privilege 1, which the send path accepts here.
        logInWithKeys("ann", door(SN, "Gate", -60).put("privilege", 1));
        // Entering from the device info screen, which names its extras differently, tests the
        // whole chain from info through manage to send instead of using screen().
        Intent intent = new Intent(app, Act_Device_Info.class).putExtra("devSn", SN).putExtra("devMac", MAC)
                .putExtra("devType", 2);
        click(Robolectric.buildActivity(Act_Device_Info.class, intent).setup().get(), R.id.bt_device_info_key);
        Act_ManageKey manage = startedActivity(Act_ManageKey.class);
        click(manage, R.id.bt_send_key);
        Act_SendKey send = startedActivity(Act_SendKey.class);

        type(send, R.id.et_send_key_remark, "Cleaner");
        send(send, "bob", "2024-05-01", "2024-05-31");
        waitForToast(R.string.send_key_success);
        // A successful send finishes the send screen.
        assertTrue(send.isFinishing());
        assertEquals(1, bob.keys.size());
        JSONObject key = bob.keys.get(0);
        assertEquals(SN, key.getString("dev_sn"));
        assertEquals("key-" + SN, key.getString("ekey"));
        // The received key carries privilege 3, the same privilege the last test gives a sender
        // the server refuses with 1030.
        assertEquals(3, key.getInt("privilege"));
        // Day-only input is widened to full yyyyMMddHHmmss timestamps: the start day gets 000000
        // and the end day gets 235959.
        assertEquals("20240501000000", key.getString("start_date"));
        assertEquals("20240531235959", key.getString("end_date"));
        // The sent key is also cached under sender and device MAC, with its period stored as two
        // lines joined by a dash.
        List<DeviceMessage> cached = new SendKeyDao(app).getSendKeys("ann", MAC);
        assertEquals("bob", cached.get(0).getReceiver());
        assertEquals("2024/05/01 00:00:00-\n2024/05/31 23:59:59", cached.get(0).getLimitTime());
    }

    @Test
    public void deleteListShowsTheServersKeysAndLongPressDeletesOne() throws Exception {
        ServerData.User ann = ann(1);
        ServerData.User bob = user("bob", "secret2");
        // A direct server call, which must return 0, gives the receiver one key for the list to
        // show.
        assertEquals(0, DeviceApi.sendKey(server.data, ann, SN, "bob", "20240501000000", "20240531235959", "Cleaner"));
        // A stale cache row the server no longer holds.
        DeviceMessage stale = new DeviceMessage();
        stale.setSender("ann");
        stale.setDevMac(MAC);
        stale.setReceiver("carl");
        new SendKeyDao(app).saveSendKey(stale);

        click(screen(Act_ManageKey.class), R.id.bt_delete_key);
        Act_DeleteKey list = startedActivity(Act_DeleteKey.class);
        View row = rows(list, 1).getChildAt(0);
        // The name cell joins receiver and remark with two spaces, and the info cell puts the
        // limit label before the two-line period.
        assertEquals("bob  Cleaner", text(row, R.id.frag_msg_name));
        assertEquals(app.getString(R.string.device_limit_limit) + "2024/05/01 00:00:00-\n2024/05/31 23:59:59",
                text(row, R.id.frag_msg_info));
        // The send time is the moment of sending, so it is checked to lie within 120000 ms (two
        // minutes) of now, not compared exactly.
        Date sent = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).parse(text(row, R.id.frag_msg_time));
        assertTrue(text(row, R.id.frag_msg_time), Math.abs(sent.getTime() - System.currentTimeMillis()) < 120000);
        // After a successful server load, the cache holds only the server's row, and the stale row
        // for the third user is gone.
        List<DeviceMessage> cached = new SendKeyDao(app).getSendKeys("ann", MAC);
        assertEquals(1, cached.size());
        assertEquals("bob", cached.get(0).getReceiver());

        // Deletion starts with a long press on the row's badge view and goes ahead only after the
        // confirm dialog's positive button.
        row.findViewById(R.id.item_contact_badgeview).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.delete_send_key_success);
        rows(list, 0);
        assertTrue(bob.keys.isEmpty());
        // With no sent keys left, the DAO returns null rather than an empty list.
        assertNull(new SendKeyDao(app).getSendKeys("ann", MAC));
    }

    /** A key that ann sent carl, known only to the local cache. */
    private void cacheKeyForCarl() {
        DeviceMessage cachedKey = new DeviceMessage();
        cachedKey.setSender("ann");
        cachedKey.setDevMac(MAC);
        cachedKey.setReceiver("carl");
        new SendKeyDao(app).saveSendKey(cachedKey);
    }

    /** Without the server the cache is listed; the server's refusals show their code. */
    @Test
    public void deleteListFallsBackToTheCacheAndShowsRefusals() throws Exception {
        ann(1);
        cacheKeyForCarl();
        // Overwriting client_id after seeding makes the server refuse both the list load and the
        // deletion, so the list falls back to the cached row.
        PrefUtil.savePref("client_id", "unknown", app);

        Act_DeleteKey list = screen(Act_DeleteKey.class);
        View row = rows(list, 1).getChildAt(0);
        // A cached row with no period shows the forever label instead of a limit.
        assertEquals(app.getString(R.string.device_limit_forever), text(row, R.id.frag_msg_info));
        row.findViewById(R.id.item_contact_badgeview).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal toast appends the server's code after a colon; both the list row and the
        // cached row remain.
        waitFor("the refusal", () -> (app.getString(R.string.delete_send_key_failed) + ":1021").equals(lastToast()));
        assertEquals(1, list.<ListView>findViewById(R.id.sendkey_list).getAdapter().getCount());
        assertEquals(1, new SendKeyDao(app).getSendKeys("ann", MAC).size());
    }

    /** A failed request lists the cache; a key of a device no longer stored is not sent for deletion. */
    @Test
    public void deleteListShowsTheCacheWhenTheRequestFails() throws Exception {
        ann(1);
        cacheKeyForCarl();
        // Every request for the "key" command throws on the server, so the list load fails and the
        // cache is listed.
        server.command("key", r -> {
            throw new IllegalStateException("down");
        });

        Act_DeleteKey list = screen(Act_DeleteKey.class);
        View row = rows(list, 1).getChildAt(0);
        // The latest dialog, opened during the load, is closed again once the load fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AccessDevBean device = new AccessDeviceDao(app).findDevice("ann", SN);
        // Removing the device from the local store before the long press means the deletion is not
        // sent, so the failed load stays the only request on the commands path.
        new AccessDeviceDao(app).deleteDevice("ann", device);
        row.findViewById(R.id.item_contact_badgeview).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, server.requestsTo("/veltebex/app/commands").size());
        assertEquals(1, list.<ListView>findViewById(R.id.sendkey_list).getAdapter().getCount());
    }

    @Test
    public void sendKeyChecksItsInputAndShowsTheServersAnswer() throws Exception {
        ann(3);
        user("bob", "secret2");
        Act_SendKey send = screen(Act_SendKey.class);
        // A receiver of a single space counts as blank and is refused before any date check.
        send(send, " ", "", "");
        assertEquals(app.getString(R.string.send_key_no_receiver), lastToast());
        // Each pair is refused locally: a start without an end, an end before its start, and a day
        // that its month does not have; the pair itself is the assertion message.
        for (String[] dates : new String[][]{{"2024-05-01", ""}, {"2024-05-31", "2024-05-01"}, {"2024-02-30", "2024-03-01"}}) {
            send(send, "bob", dates[0], dates[1]);
            assertEquals(dates[0] + ".." + dates[1], app.getString(R.string.send_key_bad_date), lastToast());
        }
        // None of the refused inputs reached the server.
        assertTrue(server.requestsTo("/veltebex/app/commands").isEmpty());

        // Ann only uses the door: the server refuses (1030); nobody is "zed" (1021).
        send(send, "bob", "", "");
        waitFor("the refusal", () -> (app.getString(R.string.send_key_failed) + ":1030").equals(lastToast()));
        ServerData.User ann = server.data.users.get("ann");
        // Raising the sender's server-side privilege to 2 lets the next sends pass, which leaves
        // the unknown receiver as the only cause of the next refusal.
        ann.keys.get(0).put("privilege", 2);
        send(send, "zed", "", "");
        waitFor("the refusal", () -> (app.getString(R.string.send_key_failed) + ":1021").equals(lastToast()));
        send(send, "bob", "", "");
        waitForToast(R.string.send_key_success);
        // A send with an empty period reaches the receiver with an empty end_date.
        assertEquals("", server.data.users.get("bob").keys.get(0).getString("end_date"));
    }
}
