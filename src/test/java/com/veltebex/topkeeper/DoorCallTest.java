package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.veltebex.topkeeper.activity.Act_BlackList;
import com.veltebex.topkeeper.activity.Act_Login;
import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.DmCallIncomingActivity;
import com.veltebex.vphone.activity.DMPreviewActivity;
import com.veltebex.vphone.api.CallManager;
import com.veltebex.vphone.service.PushIntentService;
import com.veltebex.vphone.util.LogUtil;
import com.veltebex.vphone.util.NotificationHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.DoorStation;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import localserver.LocalServer;
import localserver.ServerData;

/** Issue 8 jobs 5, 6 and 8-10 (and job 2's refusal): calls from doors, door pushes, door messages, the SIP login. */
public class DoorCallTest extends AppTest {

    /**
     * Appended to each ControlDevice message the app sends, and needed on those the door sends; a
     * message without it, like the "Back door" rename below, has no effect.
     */
    private static final String CODE = ":38B86E8C58EA5F1A";
    /**
     * Key into DoorStation.sentMessages for messages addressed to door d1.
     */
    private static final String DOOR_URI = "sip:d1@127.0.0.1:55060";

    /**
     * Set by the login helper and read later to match the SIP account and the pushed token's
     * account.
     */
    private ServerData.User user;

    /** Ends what calls a test left, so no ringing call outlives it. */
    @After
    public void endCalls() {
        // Checks first so that tests which never created the core, such as the notification and
        // logging tests, do not touch one.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphoneManager.getLc().terminateAllCalls();
            // Runs the pending main-looper work so that the termination callbacks finish inside
            // this test.
            idle();
        }
    }

    /** A user with the door station "Gate" (SN1, SIP account d1), logged in; the door's name came with the login. */
    private Act_Main logInWithDoor() throws Exception {
        user = user("13900000008", "pw9");
        // dev_voip_account ties the SIP caller d1 to the name "Gate" that the incoming screen
        // shows.
        user.videoDevices.add(new JSONObject().put("community_code", "c1").put("dev_name", "Gate")
                .put("dev_sn", "SN1").put("dev_type", 30).put("dev_voip_account", "d1"));
        Act_Main main = logIn(user.username, "pw9");
        // The whitelist request comes after login; waiting for it and then idling lets the login
        // work settle before a test starts.
        waitFor("the whitelist", () -> !server.requestsTo("/veltebex/vphone/whitelist").isEmpty());
        idle();
        return main;
    }

    /** The door calls: the incoming-call screen opens. */
    private DmCallIncomingActivity ring() {
        // incomingCall returns null if the door could not place the call, so the assertion catches
        // an unregistered account early.
        assertNotNull(DoorStation.incomingCall("d1"));
        idle();
        assertTrue(LinphoneManager.getInstance().isRinging());
        return startedActivity(DmCallIncomingActivity.class);
    }

    private void toast(String expected) {
        waitFor("the toast " + expected, () -> expected.equals(lastToast()));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Scans every recorded event request for the given event_type value; the tests look for 203
     * and 207.
     */
    private boolean reported(String eventType) {
        for (LocalServer.Request r : server.requestsTo("/veltebex/vphone/event")) {
            if (eventType.equals(r.param("event_type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void doorCallIsAnsweredOpensTheDoorAndEndsWhenTheDoorHangsUp() throws Exception {
        logInWithDoor();
        DmCallIncomingActivity screen = ring();
        assertEquals("Gate", text(screen.findViewById(R.id.call_name)));

        click(screen, R.id.call_answer);
        idle();
        assertEquals(screen.getString(R.string.call_status_connected), text(screen.findViewById(R.id.call_status)));
        // Answering hides the answer button, stops the ringing and reports event 203.
        assertEquals(View.GONE, screen.findViewById(R.id.call_answer).getVisibility());
        assertFalse(LinphoneManager.getInstance().isRinging());
        waitFor("the answer reported", () -> reported("203"));

        click(screen, R.id.call_open_door);
        toast(screen.getString(R.string.call_open_door_sent));
        // Opening the door sends exactly one SIP message to d1, and also a remote_control request
        // that names the door's serial SN1.
        assertEquals(Arrays.asList("ControlDevice:1:5" + CODE), DoorStation.sentMessages().get(DOOR_URI));
        waitFor("the remote open", () -> !server.requestsTo("/veltebex/vphone/remote_control").isEmpty());
        assertEquals("SN1", server.requestsTo("/veltebex/vphone/remote_control").get(0).param("dev_sn"));

        // A hang-up from the door side finishes the screen and leaves no calls.
        assertTrue(DoorStation.remoteHangUp());
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(0, LinphoneManager.getLc().getCalls().length);
    }

    @Test
    public void rejectingARingingCallRefusesItAndReportsIt() throws Exception {
        logInWithDoor();
        DmCallIncomingActivity screen = ring();
        click(screen, R.id.call_hang_up);
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(0, LinphoneManager.getLc().getCalls().length);
        assertFalse(LinphoneManager.getInstance().isRinging());
        // Rejecting a ringing call sends a ControlDevice 5 message carrying the door's account,
        // and reports event 207.
        assertEquals(Arrays.asList("ControlDevice:5:d1" + CODE), DoorStation.sentMessages().get(DOOR_URI));
        waitFor("the rejection reported", () -> reported("207"));
    }

    @Test
    public void mainScreenOpensTheIncomingScreenOnlyWhileADoorRings() throws Exception {
        logInWithDoor();
        // A main screen built before any call does not open the incoming screen; after ring() a
        // new one does, so main checks whether a door is ringing when it is set up.
        Robolectric.buildActivity(Act_Main.class).setup();
        assertFalse(started(DmCallIncomingActivity.class));

        ring();
        Robolectric.buildActivity(Act_Main.class).setup();
        startedActivity(DmCallIncomingActivity.class);
    }

    @Test
    public void doorMessagesRenameTheDoorAndRefuseTheCall() throws Exception {
        logInWithDoor();
        assertTrue(DoorStation.receiveMessage("d1", "ControlDevice:4:d1:Gate:North" + CODE));
        // The first message renames the door to everything after the account, colon included; the
        // "null" name is ignored and the message without CODE is ignored too, so "Gate:North"
        // stays.
        assertTrue(DoorStation.receiveMessage("d1", "ControlDevice:4:d1:null" + CODE));
        assertTrue(DoorStation.receiveMessage("d1", "ControlDevice:4:d1:Back door"));
        idle();
        DmCallIncomingActivity screen = ring();
        assertEquals("Gate:North", text(screen.findViewById(R.id.call_name)));

        // The same ControlDevice 5 message, this time sent by the door, ends the ringing call and
        // closes the screen.
        assertTrue(DoorStation.receiveMessage("d1", "ControlDevice:5:d1" + CODE));
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(0, LinphoneManager.getLc().getCalls().length);
    }

    /**
     * Builds the push body the service reads: a "data" object with serial, name, room and snapshot
     * URL.
     */
    private static String payload(String sn, String name, String image, String room) throws Exception {
        return new JSONObject().put("data", new JSONObject().put("dev_sn", sn).put("dev_name", name)
                .put("room_id", room).put("capture_image", image)).toString();
    }

    /**
     * handleIntent runs the service's handling on the test thread, so the push is processed before
     * this returns.
     */
    private static void push(String payload) {
        Robolectric.buildIntentService(PushIntentService.class, new Intent(PushIntentService.ACTION_MESSAGE)
                .putExtra(PushIntentService.EXTRA_PAYLOAD, payload)).handleIntent();
    }

    @Test
    public void doorPushShowsThePreviewWithTheSnapshotAndConfirmOpensTheDoor() throws Exception {
        logInWithDoor();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes a free port, and the real one is read back for the snapshot URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/snap.png", exchange -> {
            // The content length equals the PNG's byte count, so the app can read the whole 8 by 6
            // image.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        images.start();
        try {
            String snapshot = "http://127.0.0.1:" + images.getAddress().getPort() + "/snap.png";
            push(payload("SN1", "Gate", snapshot, "101"));
            Intent preview = waitForStart(DMPreviewActivity.class);
            // The push alone starts ringing, posts notification 1 titled with the door name and
            // reports event 203.
            assertTrue(LinphoneManager.getInstance().isRinging());
            Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
            assertEquals("Gate", note.extras.getString(Notification.EXTRA_TITLE));
            assertTrue(reported("203"));

            DMPreviewActivity screen = Robolectric.buildActivity(DMPreviewActivity.class, preview).setup().get();
            // The preview shows its request in a dialog, which the test takes as the latest one
            // Robolectric saw.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Gate", text(dialog.findViewById(R.id.dm_request_title)));
            assertNotNull(((ImageView) dialog.findViewById(R.id.dm_request_image)).getDrawable());
            assertEquals(screen.getString(R.string.dm_open_request), text(dialog.findViewById(R.id.dm_request_message)));

            dialog.findViewById(R.id.dm_request_confirm).performClick();
            toast(screen.getString(R.string.dm_open_succeed));
            assertTrue(screen.isFinishing());
            assertFalse(dialog.isShowing());
            assertFalse(LinphoneManager.getInstance().isRinging());
            LocalServer.Request open = server.requestsTo("/veltebex/vphone/remote_control").get(0);
            assertEquals("SN1", open.param("dev_sn"));
            // Confirming finishes the screen, dismisses the dialog and stops the ringing; the
            // remote_control request carries SN1 and a delay of 5.
            assertEquals("5", open.param("delay"));
        } finally {
            // In finally, so the image server stops even when an assertion fails; 0 means it does
            // not wait for open exchanges.
            images.stop(0);
        }
    }

    @Test
    public void previewWithoutSnapshotOfAnUnknownDoorFailsToOpenAndCancelStopsRinging() throws Exception {
        logInWithDoor();
        // Nothing answers on port 1, so no snapshot loads; SN9 is not among the user's doors, so
        // opening it fails.
        push(payload("SN9", "Side door", "http://127.0.0.1:1/none.png", "102"));
        DMPreviewActivity screen = Robolectric.buildActivity(DMPreviewActivity.class,
                waitForStart(DMPreviewActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(((ImageView) dialog.findViewById(R.id.dm_request_image)).getDrawable());

        dialog.findViewById(R.id.dm_request_confirm).performClick();
        toast(screen.getString(R.string.dm_open_fail));
        // After the failure the dialog stays open and the screen is not finished, so the user can
        // still cancel.
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());

        dialog.findViewById(R.id.dm_request_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(LinphoneManager.getInstance().isRinging());
    }

    @Test
    public void repeatedPushOfTheSameDoorWithinTwoSecondsOpensOnePreview() throws Exception {
        logInWithDoor();
        // The same serial within two seconds opens only one preview; an empty snapshot URL keeps
        // the test off the network.
        String payload = payload("SN1", "Gate", "", "103");
        push(payload);
        push(payload);
        waitForStart(DMPreviewActivity.class);
        long end = System.currentTimeMillis() + 500;
        // Waits 500 ms so that a late second preview would have had time to start.
        waitFor("a moment", () -> System.currentTimeMillis() > end);
        assertFalse(started(DMPreviewActivity.class));
    }

    @Test
    public void tappingOneDoorNotificationDismissesOnlyItsOwn() throws Exception {
        NotificationHelper.showNotification(app, "Gate", "Gate asks to open", 1);
        NotificationHelper.showNotification(app, "Side door", "Side door asks to open", 2);
        ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));

        // Sending notification 2's content intent removes only notification 2; notification 1
        // stays until its own is sent.
        notes.getNotification(2).contentIntent.send();
        idle();
        assertNull(notes.getNotification(2));
        assertNotNull(notes.getNotification(1));
        notes.getNotification(1).contentIntent.send();
        idle();
        assertNull(notes.getNotification(1));
    }

    @Test
    public void loggingANullValueIsNoCrash() {
        // A null message must not throw at any of the four levels.
        LogUtil.debug("DoorCallTest", null);
        LogUtil.info("DoorCallTest", null);
        LogUtil.warn("DoorCallTest", null);
        LogUtil.error("DoorCallTest", null);
    }

    @Test
    public void pushTokenIsRegisteredForTheAccount() throws Exception {
        logInWithDoor();
        // A token intent with brand "mipush" must lead to a login/info request that carries the
        // account, token, brand and phone type "android".
        Robolectric.buildIntentService(PushIntentService.class, new Intent(PushIntentService.ACTION_TOKEN)
                .putExtra(PushIntentService.EXTRA_BRAND, "mipush").putExtra(PushIntentService.EXTRA_TOKEN, "t-123"))
                .handleIntent();
        waitFor("the token sent", () -> !server.requestsTo("/veltebex/vphone/login/info").isEmpty());
        LocalServer.Request sent = server.requestsTo("/veltebex/vphone/login/info").get(0);
        assertEquals(user.username, sent.param("account"));
        assertEquals("t-123", sent.param("token"));
        assertEquals("mipush", sent.param("brands"));
        assertEquals("android", sent.param("phone"));
    }

    /** The registered SIP account, once the user's account is registered. */
    private LinphoneProxyConfig registered() {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // carries the match out of the wait.
        LinphoneProxyConfig[] found = new LinphoneProxyConfig[1];
        waitFor("the SIP registration", () -> {
            for (LinphoneProxyConfig cfg : LinphoneManager.getLc().getProxyConfigList()) {
                // Only a registered config whose user id is the user's VoIP account counts.
                if (cfg.isRegistered() && user.voipAccount.equals(cfg.getUserId())) {
                    found[0] = cfg;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Re-logins stop the old SIP session 500 ms later: the new one must still be registered after that. */
    private void assertStillRegisteredAfterReLogin(LinphoneProxyConfig before) {
        // Waits 800 ms, 300 ms past the stop delay, so a wrong stop of the new session would
        // already have happened.
        long end = System.currentTimeMillis() + 800;
        waitFor("the old session's stop time", () -> System.currentTimeMillis() > end);
        LinphoneProxyConfig after = registered();
        // A different config object shows that the re-login replaced the old registration rather
        // than keeping it.
        assertTrue(after != before);
        // No service stop may be recorded, so the re-login kept LinphoneService running.
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(LinphoneService.isReady());
    }

    @Test
    public void sipAccountIsRegisteredAtLoginAndStaysRegisteredAfterReLogins() throws Exception {
        logInWithDoor();
        LinphoneProxyConfig first = registered();
        assertEquals(1, LinphoneManager.getLc().getProxyConfigList().length);

        // Coming to the foreground triggers the first re-login.
        CallManager.getInstance().onAppForeground();
        assertStillRegisteredAfterReLogin(first);

        LinphoneProxyConfig second = registered();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Reporting a new network to every registered callback triggers the second re-login.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
        assertStillRegisteredAfterReLogin(second);
        // Still exactly one config, so re-logins replace the account instead of adding another.
        assertEquals(1, LinphoneManager.getLc().getProxyConfigList().length);
    }

    @Test
    public void failedVideoAccountLoginStillOpensMainButCallsAreRefused() throws Exception {
        user = user("13900000009", "pw10");
        // An empty VoIP password makes the video account login fail while the app login itself
        // succeeds.
        user.voipPwd = "";
        user.videoDevices.add(new JSONObject().put("dev_name", "Gate").put("dev_sn", "SN1").put("dev_type", 30)
                .put("dev_voip_account", "d1"));
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        type(login, R.id.et_login_username, user.username);
        type(login, R.id.et_login_psw, "pw10");
        click(login, R.id.bt_login);
        waitFor("the main screen", () -> {
            // Advances the main looper 200 ms on each try, then peeks at (without taking) the next
            // started activity until it is Act_Main.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && Act_Main.class.getName().equals(next.getComponent().getClassName());
        });
        toast(login.getString(R.string.login_failure));

        Act_BlackList list = Robolectric.buildActivity(Act_BlackList.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor("the door stored", () -> {
            // An empty search reloads the list each time, until the stored door's single row
            // appears.
            list.OnSearchClick("");
            return rows.getAdapter().getCount() == 1;
        });
        // Builds the first row and clicks its call icon; with no SIP login the call is refused
        // with a toast and no call request is sent.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_call).performClick();
        toast(list.getString(R.string.call_error));
        assertTrue(server.requestsTo("/veltebex/vphone/call").isEmpty());
    }

    @Test
    public void dialButtonCallsTheTypedSipAccount() throws Exception {
        Act_Main main = logInWithDoor();
        type(main, R.id.et_callsip, " 8001 ");
        click(main, R.id.bt_callout);
        idle();
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        assertEquals("8001", call.getRemoteAddress().getUserName());
        assertEquals("127.0.0.1", call.getRemoteAddress().getDomain());
        assertEquals(55060, call.getRemoteAddress().getPort());
        assertEquals(user.username, call.getRemoteAddress().getDisplayName());
        assertEquals(LinphoneCall.State.OutgoingRinging, call.getState());
        // The door answering moves the call from OutgoingRinging to StreamsRunning.
        assertTrue(DoorStation.remoteAnswer());
        idle();
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
    }
}
