/*
 * Drives the video intercom screens against the local server and a simulated SIP door station. The
 * list is Act_BlackList, the grid is Act_DoorList, and the video list is Act_VideoList.
 * logInWithDoors is the shared setup: it stores two doors for a fresh user. The user field stays
 * reachable, so tests can change the server's door list before a refresh or a remote open. Row
 * helpers build item views straight from adapters. Assertions read requests recorded by the
 * server, SIP messages the door received, toasts, dialogs and started activities. endCalls runs
 * after each test and ends any call still open.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltebex.topkeeper.activity.Act_BlackList;
import com.veltebex.topkeeper.activity.Act_DoorList;
import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.Act_VideoList;
import com.veltebex.topkeeper.activity.DmCallOutgoingActivity;
import com.veltebex.topkeeper.database.DeviceDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.core.DoorStation;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import localserver.ServerData;

/** Issue 8 jobs 1-4 and 7: the video intercom list and grid, calls to a door, remote opening, the black list. */
public class IntercomListTest extends AppTest {

    /**
     * This suffix ends every ControlDevice message the door receives.
     */
    private static final String CODE = ":38B86E8C58EA5F1A";

    /**
     * Set by logInWithDoors. Its videoDevices are what the server returns, so changing them after
     * login changes the next fetch.
     */
    private ServerData.User user;

    /** Ends what calls a test left, so no ringing call outlives it. */
    @After
    public void endCalls() {
        // This is skipped when the SIP manager is already destroyed. idle then lets the
        // terminations run through.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphoneManager.getLc().terminateAllCalls();
            idle();
        }
    }

    /** A user with two door stations (types 30 and 32), logged in, their doors stored. */
    private Act_Main logInWithDoors() throws Exception {
        user = user("13800000008", "pw8");
        user.videoDevices.add(door("Gate", "SN1", 30, "d1"));
        user.videoDevices.add(door("Garage", "SN2", 32, "d2"));
        Act_Main main = logIn(user.username, "pw8");
        // Login stores doors in the background. The wait makes both rows present before any screen
        // reads the database.
        waitFor("the doors stored", () -> new DeviceDao(app).queryDevices(user.username).size() == 2);
        return main;
    }

    private static JSONObject door(String name, String sn, int type, String voip) throws Exception {
        return new JSONObject().put("community_code", "c1").put("dev_name", name).put("dev_sn", sn)
                .put("dev_type", type).put("dev_voip_account", voip);
    }

    /** The door tab's left button opens the intercom list. */
    private Act_BlackList openList() throws Exception {
        Act_Main main = logInWithDoors();
        // The door tab is selected first and idle lets the switch complete, so the left button is
        // on screen when clicked.
        click(main, R.id.rb_main_keydoor);
        idle();
        click(main, R.id.dm_open_left_button);
        return startedActivity(Act_BlackList.class);
    }

    private static ListView listView(Act_BlackList list) {
        // The pull-to-refresh wrapper holds the real ListView; rows and counts come from it.
        return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static View row(Act_BlackList list, int position) {
        ListView view = listView(list);
        // A null convertView makes the adapter build a fresh row on every call. So each read shows
        // the adapter's current data and clicks reach that row's listeners.
        return view.getAdapter().getView(position, null, view);
    }

    private static List<String> titles(Act_BlackList list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listView(list).getAdapter().getCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.text_title)).getText().toString());
        }
        return titles;
    }

    /** Runs the action and waits for the app to toast this text. */
    private void assertToast(String expected, Runnable action) {
        // Clearing first stops an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        action.run();
        waitFor("the toast " + expected, () -> expected.equals(lastToast()));
    }

    @Test
    public void listShowsTheUsersDoorsAndPullToRefreshFetchesNewOnes() throws Exception {
        Act_BlackList list = openList();
        assertEquals(Arrays.asList("Gate", "Garage"), titles(list));

        user.videoDevices.add(door("Lobby", "SN3", 31, "d3"));
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        pull.setRefreshing();
        // The wait holds until the list's refresh ends; the titles checked next are what it
        // loaded.
        waitFor("the refresh to end", () -> !pull.isRefreshing());
        assertEquals(Arrays.asList("Gate", "Garage", "Lobby"), titles(list));
        // The refresh fetches from /veltebex/app/connection and sends the logged-in user's
        // client_id.
        assertEquals(user.clientId, server.requestsTo("/veltebex/app/connection").get(0).param("client_id"));
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndKeepsTheList() throws Exception {
        Act_BlackList list = openList();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);

        // A refusal (code 1500) and then a server exception both end the refresh, and the two
        // stored doors stay listed.
        server.route("/veltebex/app/connection", r -> LocalServer.ret(1500, "busy"));
        pull.setRefreshing();
        waitFor("the refresh to end after a refusal", () -> !pull.isRefreshing());
        server.route("/veltebex/app/connection", r -> {
            throw new IllegalStateException("down");
        });
        pull.setRefreshing();
        waitFor("the refresh to end after an error", () -> !pull.isRefreshing());
        assertEquals(Arrays.asList("Gate", "Garage"), titles(list));
    }

    @Test
    public void searchMatchesNameSerialOrTypeName() throws Exception {
        Act_BlackList list = openList();
        list.OnSearchClick("Gar");
        assertEquals(Arrays.asList("Garage"), titles(list));
        list.OnSearchClick("SN1");
        assertEquals(Arrays.asList("Gate"), titles(list));
        // The third type name picks out only Garage, so search matches type names as well as names
        // and serials.
        list.OnSearchClick(list.getResources().getStringArray(R.array.device_type_string)[2]);
        assertEquals(Arrays.asList("Garage"), titles(list));
        // A search that matches nothing toasts no_device and empties the list. The empty query
        // after it restores both rows.
        assertToast(list.getString(R.string.no_device), () -> list.OnSearchClick("Lobby"));
        assertEquals(0, titles(list).size());
        list.OnSearchClick("");
        assertEquals(2, titles(list).size());
    }

    @Test
    public void callButtonCallsTheDoorAndOpensTheOutgoingScreen() throws Exception {
        Act_BlackList list = openList();
        row(list, 0).findViewById(R.id.iv_call).performClick();
        // A dialog shows while the call is placed. It is closed once the outgoing screen starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent next = waitForStart(DmCallOutgoingActivity.class);
        assertEquals("Gate", next.getStringExtra("display_name"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        LocalServer.Request asked = server.requestsTo("/veltebex/vphone/call").get(0);
        assertEquals("SN1", asked.param("account"));
        // The call request names the door by serial, with account type "2".
        assertEquals("2", asked.param("account_type"));
        String door = "sip:d1@127.0.0.1:55060";
        // The first SIP message to the door is type 4 with the caller's VoIP account and nickname.
        // Hanging up adds a second one of type 5 with the door's own account.
        assertEquals(Arrays.asList("ControlDevice:4:" + user.voipAccount + ":" + user.nickname + CODE),
                DoorStation.sentMessages().get(door));

        DmCallOutgoingActivity call = Robolectric.buildActivity(DmCallOutgoingActivity.class, next).setup().get();
        assertEquals("Gate", ((TextView) call.findViewById(R.id.call_name)).getText().toString());
        // The door answers, and idle lets the call state reach the screen before its status is
        // read.
        assertTrue(DoorStation.remoteAnswer());
        idle();
        assertEquals(call.getString(R.string.call_status_connected),
                ((TextView) call.findViewById(R.id.call_status)).getText().toString());
        click(call, R.id.call_hang_up);
        idle();
        assertEquals(0, LinphoneManager.getLc().getCalls().length);
        assertEquals("ControlDevice:5:d1" + CODE, DoorStation.sentMessages().get(door).get(1));
        assertTrue(call.isFinishing());
    }

    @Test
    public void failedCallClosesTheCallingDialogAndTheDoorsHangUpClosesTheCallScreen() throws Exception {
        Act_BlackList list = openList();
        // With the network unreachable the call fails. The wait covers all three effects: one call
        // request sent, no call left, the dialog closed. No outgoing screen is started.
        LinphoneManager.getLc().setNetworkReachable(false);
        row(list, 0).findViewById(R.id.iv_call).performClick();
        Dialog calling = ShadowDialog.getLatestDialog();
        waitFor("the failed call to end", () -> server.requestsTo("/veltebex/vphone/call").size() == 1
                && LinphoneManager.getLc().getCalls().length == 0 && !calling.isShowing());
        assertFalse(started(DmCallOutgoingActivity.class));

        LinphoneManager.getLc().setNetworkReachable(true);
        row(list, 1).findViewById(R.id.iv_call).performClick();
        DmCallOutgoingActivity call = Robolectric.buildActivity(DmCallOutgoingActivity.class,
                waitForStart(DmCallOutgoingActivity.class)).setup().get();
        // A hang-up from the door side alone finishes the call screen.
        assertTrue(DoorStation.remoteHangUp());
        idle();
        assertTrue(call.isFinishing());
    }

    @Test
    public void remoteButtonOpensTheDoor() throws Exception {
        Act_BlackList list = openList();
        assertToast(list.getString(R.string.open_remote_device_success),
                () -> row(list, 0).findViewById(R.id.iv_remote).performClick());
        JSONObject sent = server.requestsTo("/veltebex/app/access/control").get(0).json();
        assertEquals(user.clientId, sent.getString("client_id"));
        assertEquals("OPEN", sent.getString("operation"));
        assertEquals("SN1", sent.getJSONObject("data").getString("dev_sn"));
        // Remote opening posts JSON with an OPEN operation, the door's serial and door number 1.
        assertEquals(1, sent.getJSONObject("data").getInt("door_no"));
    }

    @Test
    public void remoteOpenTellsOfflineRefusedAndNetworkErrorApart() throws Exception {
        Act_BlackList list = openList();
        // Marking Garage offline on the server yields device_offline.
        user.videoDevices.get(1).put("online", false);
        assertToast(list.getString(R.string.device_offline),
                () -> row(list, 1).findViewById(R.id.iv_remote).performClick());
        // The server no longer knows Gate, which is still row 0 on screen, so opening it is
        // refused. A thrown exception is then reported as network_error.
        user.videoDevices.remove(0);
        assertToast(list.getString(R.string.open_remote_device_failed),
                () -> row(list, 0).findViewById(R.id.iv_remote).performClick());
        server.access("door", r -> {
            throw new IllegalStateException("down");
        });
        assertToast(list.getString(R.string.network_error),
                () -> row(list, 0).findViewById(R.id.iv_remote).performClick());
        // The dialog shown during the request is closed after each outcome.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void blacklistButtonAndSwitchAddAndRemoveADoor() throws Exception {
        Act_BlackList list = openList();
        assertToast("Gate" + list.getString(R.string.join_blacklist),
                () -> row(list, 0).findViewById(R.id.iv_addblacklist).performClick());
        // Storing is asynchronous, so the wait reopens the list until some row is checked.
        waitFor("the door stored on the list", () -> reopen().contains(true));
        // Adding to the black list goes through the call endpoint with the door's serial.
        assertEquals("SN1", server.requestsTo("/veltebex/vphone/call").get(0).param("account"));
        assertEquals(Arrays.asList(true, false), reopen());

        // A fresh list reads the stored state, so Gate's switch starts checked. Toggling it
        // removes Gate and toasts the removal.
        Act_BlackList again = Robolectric.buildActivity(Act_BlackList.class).setup().get();
        Switch onList = (Switch) row(again, 0).findViewById(R.id.checkbox_operate_data);
        assertToast("Gate" + again.getString(R.string.remove_from_blacklist), onList::toggle);
        assertEquals(Arrays.asList(false, false), reopen());
    }

    /** Which rows of a newly opened list show their door as on the black list. */
    private List<Boolean> reopen() {
        // idle runs pending work first, so storage finished by earlier clicks is visible to the
        // new list.
        idle();
        Act_BlackList list = Robolectric.buildActivity(Act_BlackList.class).setup().get();
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < listView(list).getAdapter().getCount(); i++) {
            checked.add(((Switch) row(list, i).findViewById(R.id.checkbox_operate_data)).isChecked());
        }
        return checked;
    }

    private Act_DoorList openGrid() throws Exception {
        logInWithDoors();
        return Robolectric.buildActivity(Act_DoorList.class, new Intent(app, Act_DoorList.class)).setup().get();
    }

    @Test
    public void gridTileCallsTheDoorAndLongPressOpensIt() throws Exception {
        Act_DoorList grid = openGrid();
        GridView tiles = (GridView) grid.findViewById(R.id.gridview);
        assertEquals(2, tiles.getAdapter().getCount());

        // Tapping tile 1 calls Garage: its serial goes to the server and its VoIP account "d2"
        // becomes the SIP call's remote user.
        tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 1);
        assertEquals("Garage", waitForStart(DmCallOutgoingActivity.class).getStringExtra("display_name"));
        assertEquals("SN2", server.requestsTo("/veltebex/vphone/call").get(0).param("account"));
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        assertEquals("d2", call.getRemoteAddress().getUserName());

        // A long press on tile 0 opens Gate remotely instead of calling it.
        assertToast(grid.getString(R.string.open_remote_device_success), () -> tiles
                .getOnItemLongClickListener().onItemLongClick(tiles, tiles.getAdapter().getView(0, null, tiles), 0, 0));
        assertEquals("SN1", server.requestsTo("/veltebex/app/access/control").get(0).json()
                .getJSONObject("data").getString("dev_sn"));
    }

    @Test
    public void gridRefreshesAndItsMenuOpensTheLists() throws Exception {
        Act_DoorList grid = openGrid();
        GridView tiles = (GridView) grid.findViewById(R.id.gridview);
        user.videoDevices.remove(1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.findViewById(R.id.swipe_layout);
        long t = SystemClock.uptimeMillis();
        // A downward drag of 590 pixels, with down, move and up at the same time, is enough to
        // start the swipe refresh. After it the grid reloads one tile, because Garage was removed.
        swipe.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        swipe.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        assertTrue(swipe.isRefreshing());
        waitFor("the grid to reload", () -> !swipe.isRefreshing());
        assertEquals(1, tiles.getAdapter().getCount());

        user.videoDevices.add(door("Lobby", "SN3", 31, "d3"));
        // The menu's refresh toasts loading, then adds Lobby as the second tile.
        assertToast(grid.getString(R.string.loading), () -> menu(grid, R.id.refresh_list));
        waitFor("the grid to grow", () -> tiles.getAdapter().getCount() == 2);

        menu(grid, R.id.blacklist);
        waitForStart(Act_BlackList.class);
        menu(grid, R.id.video_dev);
        Act_VideoList videos = Robolectric.buildActivity(Act_VideoList.class,
                waitForStart(Act_VideoList.class)).setup().get();
        ListView rows = (ListView) videos.findViewById(R.id.video_list);
        // The server now lists Gate then Lobby, so row 1 of the video list is Lobby.
        View lobby = rows.getAdapter().getView(1, null, rows);
        assertEquals("Lobby", ((TextView) lobby.findViewById(R.id.device_name)).getText().toString());
        assertEquals("SN3", ((TextView) lobby.findViewById(R.id.device_id)).getText().toString());
    }

    /** Opens the title bar's menu and clicks one of its buttons. */
    private void menu(Act_DoorList grid, int button) {
        // The title bar's right area opens the popup menu. Clicking any of its buttons dismisses
        // it.
        click(grid, R.id.right_layout);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
    }
}
