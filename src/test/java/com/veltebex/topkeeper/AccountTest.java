/*
 * Drives the login, splash, main, settings and About screens through their own widgets against
 * LocalServer. The tests then check stored prefs, database rows, SIP registration and the
 * activities started. Accounts come from AppTest's user and logIn helpers. waitFor, waitForToast
 * and advanceUntil poll while the app's background threads finish. Some tests reset static state,
 * such as CallManager's counters by reflection or the AppConfig flags in a finally block, so that
 * later tests see defaults again.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veltebex.topkeeper.activity.Act_About;
import com.veltebex.topkeeper.activity.Act_Login;
import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.Act_Near_Open;
import com.veltebex.topkeeper.activity.Act_Setting;
import com.veltebex.topkeeper.activity.Act_Shake;
import com.veltebex.topkeeper.activity.Act_Welcome;
import com.veltebex.topkeeper.database.CommunityDao;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.util.AppConfig;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.vphone.api.CallManager;
import com.veltebex.vphone.api.SdkStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import localserver.LocalServer;
import localserver.ServerData;

/** Account jobs around the login screen: log in, auto-login, log out, the settings hub and the About screen. */
public class AccountTest extends AppTest {

    @Test
    public void loginStoresTheAccountAndSignsInToTheVideoService() throws Exception {
        ServerData.User u = user("13800000001", "secret");
        // One video device for the account, sent with dev_type 0 and SIP account 20001.
        u.videoDevices.add(new JSONObject().put("community_code", "GC").put("dev_name", "Gate")
                .put("dev_sn", "SN100").put("dev_type", 0).put("dev_voip_account", "20001"));

        logIn("13800000001", "secret");

        assertEquals(app.getString(R.string.login_success), lastToast());
        assertEquals(u.clientId, PrefUtil.getStringPref("client_id"));
        assertEquals(u.tokenPwd, PrefUtil.getStringPref("token_pwd"));
        assertTrue(PrefUtil.getBooleanPref("is_autologin", app));
        // The user and device rows are written off the main thread, so the test polls instead of
        // asserting straight away.
        waitFor("the stored account", () -> new UserDao(app).queryUser("13800000001") != null
                && new DeviceDao(app).findDevice("13800000001", "SN100") != null);
        // The reply carried dev_type 0, yet the stored row holds 2, so the login path converts the
        // type before saving.
        assertEquals(2, new DeviceDao(app).findDevice("13800000001", "SN100").getDevType());
        // The community name comes from the room that user() adds, not from the device's
        // community_code "GC".
        assertEquals("Garden Court", new CommunityDao(app).findAllCommunities().get(0).getCommunityName());
        LocalServer.Request sipLogin = server.requestsTo("/veltebex/vphone/login").get(0);
        // The video-service login must send the token_pwd from the app's login reply as its
        // password.
        assertEquals(u.tokenPwd, sipLogin.param("password"));
        assertTrue(SdkStatus.isLoggedIn(app));
    }

    @Test
    public void loginReplyWithoutRoomOrDeviceListStillSignsIn() throws Exception {
        ServerData.User u = user("13800000005", "secret");
        // Replaces the users route with a reply whose community_info is empty and which has no
        // room or device list, so login must cope without those keys.
        server.route("/veltebex/app/users", r -> LocalServer.ret(0, "ok").put("data", new JSONObject()
                .put("nickname", u.nickname).put("token_pwd", u.tokenPwd).put("client_id", u.clientId)
                .put("community_info", new JSONObject())));

        logIn("13800000005", "secret");

        assertEquals(app.getString(R.string.login_success), lastToast());
        assertEquals(u.clientId, PrefUtil.getStringPref("client_id"));
    }

    @Test
    public void loginRefusalsShowTheirMessagesAndStayOnTheLoginScreen() throws Exception {
        user("13800000002", "secret");
        // A broken account record makes the server fail the request (HTTP 500).
        server.data.addUser("13800000009", null);
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();

        type(login, R.id.et_login_username, "13800000002");
        click(login, R.id.bt_login);
        // No wait is needed here: an empty password is refused on the screen itself, before any
        // request.
        assertEquals(app.getString(R.string.account_pwd_empty), lastToast());

        type(login, R.id.et_login_psw, "wrong");
        click(login, R.id.bt_login);
        // A wrong password is refused by the server, and its toast arrives from a background
        // thread.
        waitForToast(R.string.account_password_failed);

        type(login, R.id.et_login_username, "13800000009");
        type(login, R.id.et_login_psw, "any");
        click(login, R.id.bt_login);
        // An HTTP 500 shows the same check_network toast as a lost connection.
        waitForToast(R.string.check_network);

        assertFalse(login.isFinishing());
        // None of the three attempts leaves the login screen or stores a client_id.
        assertEquals("", PrefUtil.getStringPref("client_id"));
    }

    @Test
    public void splashSignsAStoredUserStraightInAndRenewsTheVideoLogin() throws Exception {
        user("13800000003", "secret");
        logIn("13800000003", "secret");
        // As after a restart of the app: the video layer has seen no screen of this run yet.
        for (String field : new String[] {"activityCount", "startedCount", "lastWakeTime"}) {
            Field f = CallManager.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(CallManager.getInstance(), f.getType() == int.class ? (Object) 0 : (Object) 0L);
        }

        LinphoneCore core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // The current proxy config is kept so the test can prove that the splash replaces the SIP
        // account instead of keeping it.
        LinphoneProxyConfig oldAccount = core.getProxyConfigList()[0];
        // The empty loop drains intents queued by the earlier login, so the next one read belongs
        // to the splash.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Act_Welcome splash = Robolectric.buildActivity(Act_Welcome.class).setup().get();
        // Requires exactly one proxy config, and that it is a different object from the old one.
        advanceUntil("the renewed SIP account", () -> SdkStatus.isLoggedIn(app)
                && core.getProxyConfigList().length == 1 && core.getProxyConfigList()[0] != oldAccount);
        // The splash hands over only after a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        assertEquals(Act_Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutEndsTheVideoSessionAndAutoLogin() throws Exception {
        user("13800000003", "secret");
        Act_Main main = logIn("13800000003", "secret");

        // The exit button is reached by first selecting the rb_main_intelligent tab.
        click(main, R.id.rb_main_intelligent);
        click(main, R.id.bt_exit);
        assertTrue(main.isFinishing());
        assertFalse(SdkStatus.isLoggedIn(app));
        assertFalse(PrefUtil.getBooleanPref("is_autologin", app));
        Act_Login login = waitForActivity(Act_Login.class);
        // The login screen opens with the last username already filled in.
        assertEquals("13800000003", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        // With auto-login off, the splash now leads to the login screen instead of the main
        // screen.
        assertEquals(Act_Login.class, splashTarget());

        // A second login restores the SIP session, which shows that logging out left the SDK able
        // to sign in again.
        logIn("13800000003", "secret");
        assertTrue(SdkStatus.isLoggedIn(app));
    }

    /** Starts the splash as the launcher does and returns the screen it hands over to after its second. */
    private Class<?> splashTarget() throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Act_Welcome splash = Robolectric.buildActivity(Act_Welcome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The settings hub as the community grid's item 6 opens it. */
    private Act_Setting openSettings() throws Exception {
        user("13800000004", "secret");
        Act_Main main = logIn("13800000004", "secret");
        GridView grid = main.findViewById(R.id.gv_main);
        // Clicks position 6, the seventh cell, with id 6; the child view at that position is
        // passed as the clicked view.
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        return waitForActivity(Act_Setting.class);
    }

    @Test
    public void settingsHubOpensShakeAndNearOpen() throws Exception {
        Act_Setting settings = openSettings();
        click(settings, R.id.tv_shake);
        // getNextStartedActivity pops intents in order, so each assertion reads the screen its own
        // click just started.
        assertEquals(Act_Shake.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.tv_near_open);
        assertEquals(Act_Near_Open.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutOffersOnlyANewerVersion() throws Exception {
        Act_Setting settings = openSettings();
        click(settings, R.id.tv_about);
        Act_About about = waitForActivity(Act_About.class);
        // The installed versionCode is the number the server's version_code is compared against.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        assertEquals(app.getString(R.string.version_name) + "：1.0",
                ((TextView) about.findViewById(R.id.text2)).getText().toString());

        // With the server's default latest version, the app reports that it is up to date.
        click(about, R.id.tv_update);
        waitForToast(R.string.update_is_new);

        // An equal version_code still counts as current, so the app must demand a strictly higher
        // code.
        server.data.latestVersion = new JSONObject().put("version_code", installed).put("version_name", "1.0")
                .put("app_link", "http://127.0.0.1:" + server.getPort() + "/app.apk");
        // Clearing toasts keeps waitForToast from matching the toast left by the previous click.
        ShadowToast.reset();
        click(about, R.id.tv_update);
        waitForToast(R.string.update_is_new);

        server.data.latestVersion.put("version_code", installed + 1).put("version_name", "9.9");
        click(about, R.id.tv_update);
        // Only a showing dialog that has update_content counts, so that some other dialog is not
        // mistaken for the update prompt.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt's text is formatted with the server's version_name.
        assertEquals(app.getString(R.string.test_the_latest_version, "9.9"),
                ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndSaysSo() throws Exception {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        int closedPort;
        // Binding port 0 obtains a free port, and closing the socket at once leaves nothing
        // listening there, so a connection to it is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Act_About about = Robolectric.buildActivity(Act_About.class).setup().get();
        // A newer version whose file the server lacks, then one whose host refuses the connection.
        for (String link : new String[] {"http://127.0.0.1:" + server.getPort() + "/app.apk",
                "http://127.0.0.1:" + closedPort + "/app.apk"}) {
            server.data.latestVersion = new JSONObject().put("version_code", installed + 1)
                    .put("version_name", "9.9").put("app_link", link);
            ShadowToast.reset();
            click(about, R.id.tv_update);
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_ensure) != null);
            // Confirming starts the download and opens a progress dialog, which then becomes the
            // latest dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_ensure).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());

            waitForToast(R.string.failed_to_gain_the_latest_verion);
            // The link is the assertion message, so a failure names which of the two cases left
            // the dialog open.
            assertFalse(link, progress.isShowing());
        }
    }

    @Test
    public void fiveQuickLogoTapsShowTheServerSwitchWhichIsSaved() throws Exception {
        Act_About about = Robolectric.buildActivity(Act_About.class).setup().get();
        View serverRow = about.findViewById(R.id.tv_server);
        // The taps are timed by uptime, which on a device is far beyond the half second the test clock starts at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finally block restores AppConfig's static flags even if an assertion fails, so later
        // tests start with the switch hidden and the test server off.
        try {
            for (int i = 0; i < 4; i++) {
                click(about, R.id.iv_logo);
            }
            // Four quick taps are not enough to reveal the row; the fifth reveals it.
            assertEquals(View.GONE, serverRow.getVisibility());
            click(about, R.id.iv_logo);
            assertEquals(View.VISIBLE, serverRow.getVisibility());

            serverRow.performClick();
            // Item 1 selects the test server; the choice is saved in the switch_server pref and
            // mirrored in AppConfig.useTestServer.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertTrue(PrefUtil.getBooleanPref("switch_server", app));
            assertTrue(AppConfig.useTestServer);

            serverRow.performClick();
            // Item 0 switches back, and both the pref and the flag turn false again.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertFalse(PrefUtil.getBooleanPref("switch_server", app));
            assertFalse(AppConfig.useTestServer);
        } finally {
            AppConfig.serverSwitchVisible = false;
            AppConfig.useTestServer = false;
        }
    }
}
