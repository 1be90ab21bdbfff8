package com.veltebex.topkeeper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.intelligoo.sdk.SimulatedDevices;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.AppDatabaseHelper;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.activity.Act_Login;
import com.veltebex.topkeeper.activity.Act_Main;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.ServerData;

/** What every app test shares: the local server, the stand-ins' reset, waiting on the app's threads, logging in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected LocalServer server;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        SimulatedDevices.clear();
        // The door controller's memory of the last open (static) belongs to an earlier test's clock.
        AccessController.clearCache();
        // Each test is a fresh install: the database helper (a static singleton) opens this test's database.
        Field database = AppDatabaseHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // What the system does with the app's startService of the SIP service at start-up.
        Robolectric.buildService(LinphoneService.class).create();
    }

    @After
    public void stopSip() {
        LinphoneManager.destroy();
    }

    /** Runs the main looper, with short pauses for the app's background threads, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, or fails if it started none of this type. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            fail(type.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** As waitFor, moving the main looper's clock on 100 ms a round, for work posted with a delay (BLE scans). */
    protected void advanceUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits (running the app's threads) until the latest toast shows this string. */
    protected void waitForToast(int resId) {
        String text = app.getString(resId);
        waitFor("toast \"" + text + "\"", () -> text.equals(lastToast()));
    }

    /** Whether the app started this screen since the last look. */
    protected boolean started(Class<?> screen) {
        boolean found = false;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            found |= i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    /** Waits for the app to start this screen and returns its intent. */
    protected Intent waitForStart(Class<?> screen) {
        final Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && screen.getName().equals(intent.getComponent().getClassName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits until the app starts an activity of this type (skipping others), then creates it from that intent. */
    protected <T extends Activity> T waitForActivity(Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !type.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(app).getNextStartedActivity();
                next = shadowOf(app).peekNextStartedActivity();
            }
            return next != null;
        });
        return startedActivity(type);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Types the keyword into the title bar's search box (com.wyt.searchbox) and presses its search button. */
    protected static void search(Activity screen, String keyword) {
        View word = screen.findViewById(R.id.title_bar_right_text);
        org.junit.Assert.assertTrue("the title bar shows its search word", word.isShown());
        click(screen, R.id.right_layout);
        idle();
        android.view.View bar = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(bar, EditText.class).setText(keyword);
        find(bar, android.widget.ImageButton.class).performClick();
        idle();
    }

    /** The first view of this type under root (root included), or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A user on the local server with one room of a community. */
    protected ServerData.User user(String name, String password) throws Exception {
        ServerData.User user = server.data.addUser(name, password);
        user.rooms.add(new org.json.JSONObject().put("community", "Garden Court").put("room_id", 101));
        return user;
    }

    /** Logs in through the login screen, as a user does, and returns the main screen it opens. */
    protected Act_Main logIn(String name, String password) {
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        type(login, R.id.et_login_username, name);
        type(login, R.id.et_login_psw, password);
        click(login, R.id.bt_login);
        final Intent[] next = new Intent[1];
        waitFor("the main screen", () -> {
            while ((next[0] = shadowOf(login).getNextStartedActivity()) != null) {
                if (next[0].getComponent() != null && Act_Main.class.getName().equals(next[0].getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        // Its toast comes through a thread of its own: let it land before the test's next toast.
        waitFor("the login toast", () -> app.getString(R.string.login_success).equals(lastToast())
                || app.getString(R.string.login_failure).equals(lastToast()));
        return Robolectric.buildActivity(Act_Main.class, next[0]).setup().get();
    }

    /**
     * Makes username the app's current user and stores a BLE key of theirs as the key download does
     * (eKey "key-" + sn, network support on, no dates), with the simulated device it opens.
     */
    protected AccessDevBean bleKey(String username, String sn, String mac, int devType, int privilege, String function) {
        PrefUtil.savePref("username", username, app);
        AccessDevBean device = new AccessDevBean();
        device.setUsername(username);
        device.setDevSn(sn);
        device.setDevMac(mac);
        device.setDevName("Door " + sn);
        device.setDevType(devType);
        device.setPrivilege(privilege);
        device.setFunction(function);
        device.setEKey("key-" + sn);
        device.setNetWorkSupport(1);
        new AccessDeviceDao(app).saveDevice(device);
        SimulatedDevices.add(sn, mac, devType, "key-" + sn);
        return device;
    }

    /** A simulated BLE door heard at this signal strength, and the server's key item for it (eKey "key-" + sn). */
    protected static JSONObject door(String sn, String name, int rssi) throws Exception {
        SimulatedDevices.add(sn, "MAC-" + sn, 2, "key-" + sn).rssi = rssi;
        return new JSONObject().put("dev_sn", sn).put("dev_mac", "MAC-" + sn).put("dev_name", name)
                .put("dev_type", 2).put("ekey", "key-" + sn);
    }

    /** Logs in as a new user holding these keys and waits until the app has downloaded them. */
    protected Act_Main logInWithKeys(String name, JSONObject... keys) throws Exception {
        ServerData.User user = user(name, "secret1");
        user.keys.addAll(java.util.Arrays.asList(keys));
        Act_Main main = logIn(name, "secret1");
        waitFor("the keys", () -> {
            java.util.List<AccessDevBean> saved = new AccessDeviceDao(app).findDevicesByUser(name);
            return saved != null && saved.size() == keys.length;
        });
        return main;
    }
}
