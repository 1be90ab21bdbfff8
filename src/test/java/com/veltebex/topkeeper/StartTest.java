/*
 * Checks start-up: the launcher intent opens the splash, which finishes after one second of looper
 * time and starts the login screen with its two input fields. The Application's setup also points
 * the API URLs, the vphone login URL and the video server address at the running local server on
 * 127.0.0.1.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.veltebex.topkeeper.activity.Act_Login;
import com.veltebex.topkeeper.activity.Act_Welcome;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.vphone.api.ConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTest {

    /** The manifest's launcher opens the splash, which after a second hands over to the login screen. */
    @Test
    public void launcherShowsSplashThenLoginScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Act_Welcome.class.getName(), launch.getComponent().getClassName());
        Act_Welcome splash = Robolectric.buildActivity(Act_Welcome.class, launch).setup().get();

        // Advancing exactly 1000 ms must be enough for the hand-over; a longer splash delay would
        // fail here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertTrue(splash.isFinishing());
        Act_Login login = startedActivity(Act_Login.class);
        assertTrue(login.findViewById(R.id.et_login_username) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_login_psw) instanceof EditText);
    }

    /** The Application's setup points the cloud API and the video server at the one setting: this machine. */
    @Test
    public void applicationPointsEveryServerAtTheSetting() {
        // The base is built from the running server's port, so the check holds for whichever port
        // it bound.
        String base = "http://127.0.0.1:" + server.getPort();
        assertTrue(ApiUrls.usersUrl.startsWith(base + "/"));
        assertTrue(ConfigManager.getInstance().getLoginUrl().startsWith(base + "/"));
        assertEquals("127.0.0.1", ConfigManager.getInstance().getVideoServerIp());
    }
}
