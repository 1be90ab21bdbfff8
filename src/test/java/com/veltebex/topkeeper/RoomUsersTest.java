/*
 * Exercises the room-users screen. It loads a room's users from the local server's room_user path,
 * writes chosen users and their fingerprint templates to a BLE device, clears checked-out users
 * and posts the synced ids back. The device is a SimulatedDevice registered with SimulatedDevices,
 * so assertions read its users map directly. Every test first runs logInManager, which seeds one
 * managed room of three users and a device key, signs in and waits until both reach the phone's
 * database. openRoom then waits for the list, chooseDevice goes through DevListActivity, and menu
 * picks an entry of the sync menu. The room field is the server's own JSON, so serverUsers sees
 * the server's edits.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligoo.sdk.SdkUser;
import com.intelligoo.sdk.SimulatedDevice;
import com.intelligoo.sdk.SimulatedDevices;
import com.veltebex.topkeeper.activity.DevListActivity;
import com.veltebex.topkeeper.activity.RoomActivity;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.ManageCommunityDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.ServerData;

/** Room users and their fingerprints (RoomActivity): the list, the device choice, sync, delete, and the upload. */
public class RoomUsersTest extends AppTest {

    /**
     * Both the list request (GET) and the upload (POST) go to this path; requests() tells them
     * apart by method.
     */
    private static final String PATH = "/veltebex/server/room_user";

    private ServerData.User manager;
    /**
     * Set by logInManager; room is the very object the server serves and edits, read back by
     * serverUsers.
     */
    private JSONObject room;
    private SimulatedDevice device;

    /** A manager of room r101 (users e1 synced, e2 new, e3 checked out) with a key for the BLE device SN-R1. */
    private void logInManager() throws Exception {
        manager = user("13700000001", "pw");
        JSONArray users = new JSONArray()
                .put(roomUser("e1", "Ann", 0, "fp-a1"))
                .put(roomUser("e2", "Ben", 1, "fp-b1", "fp-b2"))
                .put(roomUser("e3", "Cid", 2, "fp-c1"));
        room = new JSONObject().put("community_name", "Garden Court").put("community_id", "c1")
                .put("building_name", "Block 1").put("building_id", "b1").put("room_name", "101")
                .put("room_id", "r101").put("user_list", users);
        manager.manageRooms.add(room);
        // The key's serial, MAC and ekey match the simulated device registered next, so the app's
        // BLE calls find that device.
        manager.keys.add(new JSONObject().put("dev_sn", "SN-R1").put("dev_mac", "AA:BB:CC:00:00:01")
                .put("dev_name", "Lobby").put("dev_type", 1).put("privilege", 4).put("open_type", 1)
                .put("verified", 1).put("ekey", "ek-1"));
        device = SimulatedDevices.add("SN-R1", "AA:BB:CC:00:00:01", 1, "ek-1");
        logIn("13700000001", "pw");
        // Sign-in fetches keys and managed rooms in the background, so the test waits until both
        // are in the local DAOs before any room is opened.
        waitFor("the key and the managed room", () -> new AccessDeviceDao(app).findDevice("13700000001", "SN-R1") != null
                && !new ManageCommunityDao(app).getCommunities().isEmpty());
    }

    /**
     * Templates are Base64 of the UTF-8 text, indexed from 0 in argument order. For example, Ben's
     * "fp-b2" gets index 1, and the sync test expects those decoded bytes at position 1 on the
     * device.
     */
    private static JSONObject roomUser(String id, String name, int status, String... templates) throws Exception {
        JSONArray fingers = new JSONArray();
        for (int i = 0; i < templates.length; i++) {
            fingers.put(new JSONObject().put("index", i).put("template", b64(templates[i])));
        }
        return new JSONObject().put("emp_id", id).put("emp_name", name).put("start_date", "2024-01-01")
                .put("end_date", "2030-01-01").put("app_account", name.toLowerCase()).put("status", status)
                .put("fingerprint_list", fingers);
    }

    private static String b64(String text) {
        // NO_WRAP keeps each encoding on one line, with no line breaks inside the JSON string.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The room screen as ManageCommunityActivity opens it, once the server's users are listed. */
    private RoomActivity openRoom(int rows) {
        // Only room_id is passed. The wait needs both the row count and at least one GET to have
        // reached the server.
        Bundle extras = new Bundle();
        extras.putString("room_id", "r101");
        RoomActivity screen = Robolectric.buildActivity(RoomActivity.class,
                new Intent(app, RoomActivity.class).putExtras(extras)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_room);
        waitFor(rows + " room users", () -> list.getChildCount() == rows && requests("GET") > 0);
        return screen;
    }

    /** Picks the device through DevListActivity, as the user does, and hands its answer back. */
    private void chooseDevice(RoomActivity screen) {
        click(screen, R.id.btn_select_device);
        // The room screen starts DevListActivity for a result. The test builds that activity from
        // the same intent, taps the first device, and feeds its result code and intent back into
        // the room screen.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        DevListActivity devices = Robolectric.buildActivity(DevListActivity.class, asked).setup().get();
        ListView list = devices.findViewById(R.id.lv_dev_list);
        shadowOf(list).performItemClick(0);
        assertTrue(devices.isFinishing());
        shadowOf(screen).receiveResult(asked, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
    }

    /** Chooses one entry of the title bar's sync menu. */
    private void menu(RoomActivity screen, int item) {
        // right_layout opens an item dialog. The tests use index 0 to sync all, 1 to sync the
        // selected rows, 2 to sync the new users and 3 to delete.
        click(screen, R.id.right_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    private int requests(String method) {
        int n = 0;
        // Counts only the requests recorded for PATH that used the given method.
        for (LocalServer.Request r : server.requestsTo(PATH)) {
            n += method.equals(r.method) ? 1 : 0;
        }
        return n;
    }

    private JSONObject lastUpload() {
        List<LocalServer.Request> all = server.requestsTo(PATH);
        // The newest request to PATH, parsed as JSON; callers wait for the POST count first, so
        // this is the upload.
        return all.get(all.size() - 1).json();
    }

    /** The room's users on the server, as "emp_id:status". */
    private List<String> serverUsers() {
        List<String> ids = new ArrayList<>();
        // Each entry becomes "emp_id:status", e.g. "e2:1" for Ben before a sync.
        JSONArray users = room.optJSONArray("user_list");
        for (int i = 0; i < users.length(); i++) {
            ids.add(users.optJSONObject(i).optString("emp_id") + ":" + users.optJSONObject(i).optInt("status"));
        }
        return ids;
    }

    @Test
    public void syncAllWritesTheStayingUsersToTheChosenDeviceAndUploadsTheirIds() throws Exception {
        logInManager();
        RoomActivity screen = openRoom(3);
        chooseDevice(screen);
        assertEquals("Lobby", ((TextView) screen.findViewById(R.id.tv_select_device)).getText().toString());

        menu(screen, 0);
        waitForToast(R.string.sync_success);

        // e3 is checked out and stays off the device. Ben's two templates come back as the bytes
        // that roomUser encoded, with the end date from the server.
        assertEquals("[e1, e2]", device.users.keySet().toString());
        SdkUser ben = device.users.get("e2");
        assertEquals(2, ben.fingerprints.size());
        assertArrayEquals("fp-b2".getBytes(StandardCharsets.UTF_8), ben.fingerprints.get(1));
        assertEquals("2030-01-01", ben.endDate);
        waitFor("the upload", () -> requests("POST") == 1);
        JSONObject upload = lastUpload();
        // The upload carries the manager's client_id, the room and the ids written, in list order.
        assertEquals(manager.clientId, upload.getString("client_id"));
        assertEquals("r101", upload.getJSONObject("data").getString("room_id"));
        assertEquals("[\"e1\",\"e2\"]", upload.getJSONObject("data").getJSONArray("emp_id_list").toString());
        // The server marks e2 synced and leaves the checked-out e3 as it was.
        waitFor("the new user marked synced", () -> serverUsers().toString().equals("[e1:0, e2:0, e3:2]"));
    }

    @Test
    public void deletingCheckedOutUsersClearsThemFromTheDeviceAndTheRoom() throws Exception {
        logInManager();
        // The device already holds e3 and e1, without templates; deleting must remove only the
        // checked-out e3.
        SdkUser cid = new SdkUser();
        cid.id = "e3";
        device.users.put("e3", cid);
        SdkUser ann = new SdkUser();
        ann.id = "e1";
        device.users.put("e1", ann);
        RoomActivity screen = openRoom(3);
        chooseDevice(screen);

        menu(screen, 3);
        waitForToast(R.string.delete_success);

        assertEquals("[e1]", device.users.keySet().toString());
        // The server drops e3 from the room. e2 is still new, because nothing was synced.
        waitFor("the checked-out user gone from the room", () -> serverUsers().toString().equals("[e1:0, e2:1]"));
    }

    @Test
    public void selectedAndNewOnlySyncTheirOwnUsers() throws Exception {
        logInManager();
        RoomActivity screen = openRoom(3);
        RecyclerView rows = screen.findViewById(R.id.rv_room);
        chooseDevice(screen);

        // Tapping the first row selects e1 alone, so the select-all box is off.
        rows.getChildAt(0).performClick();
        assertFalse(screen.findViewById(R.id.iv_select_all).isSelected());
        menu(screen, 1);
        waitForToast(R.string.sync_success);
        assertEquals("[e1]", device.users.keySet().toString());
        // The app clears its id list when an upload's reply arrives: let the first one land before the next sync.
        waitFor("the first upload", () -> requests("POST") == 1);
        // The sleep gives the reply time to arrive, and idle then runs its main-thread callback.
        Thread.sleep(300);
        idle();

        // Forgets the first sync's toast, so the next wait needs a new one.
        ShadowToast.reset();
        menu(screen, 2);
        waitForToast(R.string.sync_success);
        // Sync-new adds only e2, the user with status 1, and the second upload lists just e2.
        assertEquals("[e1, e2]", device.users.keySet().toString());
        waitFor("both uploads", () -> requests("POST") == 2);
        assertEquals("[\"e2\"]", lastUpload().getJSONObject("data").getJSONArray("emp_id_list").toString());
    }

    @Test
    public void selectAllSelectsEveryRowAndTogglesBack() throws Exception {
        logInManager();
        RoomActivity screen = openRoom(3);
        RecyclerView rows = screen.findViewById(R.id.rv_room);

        // Select-all marks every row. Deselecting one row clears the box, the next select-all
        // reselects that row, and a further tap clears all rows.
        click(screen, R.id.iv_select_all);
        assertTrue(screen.findViewById(R.id.iv_select_all).isSelected());
        for (int i = 0; i < 3; i++) {
            assertTrue(rows.getChildAt(i).findViewById(R.id.iv_user).isSelected());
        }
        rows.getChildAt(1).performClick();
        assertFalse(screen.findViewById(R.id.iv_select_all).isSelected());
        click(screen, R.id.iv_select_all);
        assertTrue(rows.getChildAt(1).findViewById(R.id.iv_user).isSelected());
        click(screen, R.id.iv_select_all);
        assertFalse(rows.getChildAt(0).findViewById(R.id.iv_user).isSelected());
    }

    @Test
    public void withoutADeviceNothingIsSentAndTheUserIsAsked() throws Exception {
        logInManager();
        RoomActivity screen = openRoom(3);

        // Without a chosen device, both sync and delete stop at a toast: the device stays empty
        // and no upload is posted.
        menu(screen, 0);
        waitForToast(R.string.please_select_the_device_you_want_to_sync);
        menu(screen, 3);
        waitForToast(R.string.please_select_the_device_you_want_to_clear);

        assertTrue(device.users.isEmpty());
        assertEquals(0, requests("POST"));
    }

    @Test
    public void usersKeptOnThePhoneSyncWithoutTemplatesWhenTheServerDoesNotAnswer() throws Exception {
        logInManager();
        // The first open lists the room; the second still shows three rows after the server
        // refuses, so those rows come from the phone.
        openRoom(3).finish();
        // The room is no longer the manager's: the server refuses the list, the stored rows stay.
        manager.manageRooms.clear();
        RoomActivity screen = openRoom(3);
        // Two GETs in all: the first open's and the refused one.
        waitFor("the refused request", () -> requests("GET") == 2);
        chooseDevice(screen);

        menu(screen, 0);
        waitForToast(R.string.sync_success);

        // Sync reports success, yet the device receives no users.
        assertTrue(device.users.isEmpty());
    }

    @Test
    public void withNoStoredUsersAFailedOrRefusedListEndsTheLoading() throws Exception {
        logInManager();
        // The route throws, so the list request gets no answer.
        server.route(PATH, r -> {
            throw new java.io.IOException("server down");
        });
        Intent intent = new Intent(app, RoomActivity.class).putExtra("room_id", "r101");
        Robolectric.buildActivity(RoomActivity.class, intent).setup();
        // With no stored rows to show, the loading dialog must still close after the failure.
        waitFor("the loading to end after the failed request", () -> requests("GET") == 1
                && !ShadowDialog.getLatestDialog().isShowing());

        // This time the server answers, with code 3 and a message. The screen must close its
        // loading dialog for this refusal too and list nothing.
        server.route(PATH, r -> LocalServer.ret(3, "no such room"));
        RoomActivity screen = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        waitFor("the loading to end after the refusal", () -> requests("GET") == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_room)).getChildCount());
    }
}
