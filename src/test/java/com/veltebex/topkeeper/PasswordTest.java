/*
 * Drives the forgotten-password and change-password screens end to end against the local test
 * server. It checks what each screen shows, and what the server's user record and the stored
 * preferences hold afterwards. Each test seeds a user with user(...), walks the screens through
 * clicks and typed text, and waits for toasts or the next activity, because server calls finish
 * asynchronously. The phone reset runs only under the zh-rCN qualifier. Tests without it run in
 * the default locale, where the chooser goes straight to e-mail. Refusal tests step through the
 * checks in the order the screens apply them, so each submission gets one check further.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.veltebex.topkeeper.activity.Act_Forget_Password;
import com.veltebex.topkeeper.activity.Act_Forget_Phone_Pwd;
import com.veltebex.topkeeper.activity.Act_Forgive_Email_Pwd;
import com.veltebex.topkeeper.activity.Act_Login;
import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.Act_Modify_Psd;
import com.veltebex.topkeeper.activity.Act_Setting;
import com.veltebex.topkeeper.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import localserver.ServerData;

/** Forgotten password (by phone in a CN locale, by e-mail elsewhere) and the password change of the settings. */
public class PasswordTest extends AppTest {

    /**
     * Starts from a real login screen so that the reset link's own navigation is exercised, and
     * returns the chooser once it is the current activity.
     */
    private Act_Forget_Password openForgotten() {
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        click(login, R.id.tv_reset_psw);
        return waitForActivity(Act_Forget_Password.class);
    }

    /**
     * Overwrites all four fields and submits, so each call is one full submission. The screen's
     * own validation order decides which toast appears.
     */
    private static void fill(Act_Forget_Phone_Pwd screen, String phone, String code, String pwd, String pwd2) {
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_code, code);
        type(screen, R.id.et_new_pwd, pwd);
        type(screen, R.id.et_new_pwd2, pwd2);
        click(screen, R.id.bt_submit);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneResetSetsTheNewPasswordAndSignsIn() throws Exception {
        ServerData.User u = user("13700000001", "old");
        Act_Forget_Password chooser = openForgotten();
        // In the CN locale the chooser shows the phone route.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.phone_user).getVisibility());
        click(chooser, R.id.phone_user);
        Act_Forget_Phone_Pwd reset = waitForActivity(Act_Forget_Phone_Pwd.class);

        type(reset, R.id.et_phone, "13700000001");
        click(reset, R.id.tv_get_code);
        // Once a code goes out, the send link is disabled; the refusal test checks that it stays
        // enabled when sending fails.
        waitForToast(R.string.verification_sent);
        assertFalse(reset.findViewById(R.id.tv_get_code).isEnabled());

        // The code is read from what the server recorded as sent, so the test never depends on a
        // fixed value.
        fill(reset, "13700000001", server.data.smsCodes.get("13700000001"), "new1", "new1");
        // A successful reset returns to the login screen, which then signs in by itself and
        // reaches the main screen. The new password is then both on the server and saved under
        // "psw".
        waitForActivity(Act_Login.class);
        assertEquals("new1", u.password);
        waitForActivity(Act_Main.class);
        assertEquals("new1", PrefUtil.getStringPref("psw"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneResetRefusals() throws Exception {
        ServerData.User u = user("13700000002", "old");
        // Built directly rather than through the chooser, since only this screen's checks are
        // under test.
        Act_Forget_Phone_Pwd reset = Robolectric.buildActivity(Act_Forget_Phone_Pwd.class).setup().get();
        click(reset, R.id.tv_get_code);
        // The toast is read at once, without waiting, so this check and the format check below
        // answer before any request.
        assertEquals(app.getString(R.string.enter_phone_number), lastToast());
        type(reset, R.id.et_phone, "1370000");
        click(reset, R.id.tv_get_code);
        assertEquals(app.getString(R.string.enter_right_phone_number), lastToast());
        // A number without an account gets no code.
        type(reset, R.id.et_phone, "13700000003");
        click(reset, R.id.tv_get_code);
        waitForToast(R.string.failed_to_send_verify);
        // The link stays enabled after a failed send, so the user can ask again.
        assertTrue(reset.findViewById(R.id.tv_get_code).isEnabled());

        fill(reset, "13700000002", "", "new1", "new1");
        assertEquals(app.getString(R.string.enter_verification_code), lastToast());
        fill(reset, "13700000002", "111111", "new1", "new2");
        assertEquals(app.getString(R.string.macth_pwd), lastToast());
        // No code has been issued for this number yet, so the server refuses with
        // verify_num_ex_valid.
        fill(reset, "13700000002", "111111", "new1", "new1");
        waitForToast(R.string.verify_num_ex_valid);
        // Now a code exists but differs from the typed one, which gives the wrong-code toast
        // instead.
        server.data.smsCodes.put("13700000002", "222222");
        fill(reset, "13700000002", "111111", "new1", "new1");
        waitForToast(R.string.verify_num_wrong);
        // Neither refusal touched the password, and the screen stays open for another try.
        assertEquals("old", u.password);
        assertFalse(reset.isFinishing());
    }

    @Test
    public void emailResetMailsANewPasswordThatSignsIn() throws Exception {
        ServerData.User u = user("ann@example.com", "old");
        u.email = "ann@example.com";
        // Outside a CN locale the chooser goes straight to the e-mail reset.
        Act_Forget_Password chooser = openForgotten();
        // The chooser finishes itself as soon as it forwards to the e-mail screen.
        assertTrue(chooser.isFinishing());
        Act_Forgive_Email_Pwd reset = waitForActivity(Act_Forgive_Email_Pwd.class);

        click(reset, R.id.bt_submit);
        assertEquals(app.getString(R.string.enter_email), lastToast());
        type(reset, R.id.et_email, "ann@");
        click(reset, R.id.bt_submit);
        assertEquals(app.getString(R.string.enter_right_email_address), lastToast());
        type(reset, R.id.et_email, "bob@example.com");
        click(reset, R.id.bt_submit);
        // An address with no account is refused by the server, and the screen stays open for a
        // correction.
        waitForToast(R.string.reset_pwd_failed);
        assertFalse(reset.isFinishing());

        type(reset, R.id.et_email, "ann@example.com");
        click(reset, R.id.bt_submit);
        waitForToast(R.string.reset_mail_sent);
        assertTrue(reset.isFinishing());
        // The last mail to the address ends with the password the server now holds. Signing in
        // with it proves that the mailed value is the live one.
        List<String> mails = server.data.mails.get("ann@example.com");
        assertTrue(mails.get(mails.size() - 1).endsWith(u.password));
        logIn("ann@example.com", u.password);
    }

    /** The password screen as the settings hub opens it, for a logged-in user. */
    private Act_Modify_Psd openPasswordChange(ServerData.User u) {
        Act_Main main = logIn(u.username, u.password);
        GridView grid = main.findViewById(R.id.gv_main);
        // Item 6 of the main grid opens the settings; the position is also passed as the id.
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        Act_Setting settings = waitForActivity(Act_Setting.class);
        click(settings, R.id.tv_modify_psd);
        Act_Modify_Psd modify = waitForActivity(Act_Modify_Psd.class);
        // The settings screen hands the signed-in username to the password screen as the
        // "username" extra; the refusal test builds the same intent by hand.
        assertEquals(u.username, modify.getIntent().getStringExtra("username"));
        return modify;
    }

    /**
     * Fills the three fields and submits, so each call is one full attempt.
     */
    private static void fill(Act_Modify_Psd screen, String old, String pwd, String pwd2) {
        type(screen, R.id.et_old_pwd, old);
        type(screen, R.id.et_new_pwd, pwd);
        type(screen, R.id.et_new_pwd2, pwd2);
        click(screen, R.id.btn_commit_modify);
    }

    @Test
    public void passwordChangeFromSettingsUpdatesServerAndStoredPassword() throws Exception {
        ServerData.User u = user("13700000004", "old");
        Act_Modify_Psd modify = openPasswordChange(u);
        fill(modify, "old", "new1", "new1");
        waitForToast(R.string.modify_pwd_success);
        // On success the screen closes, and both the server's record and the saved "psw" hold the
        // new password.
        assertTrue(modify.isFinishing());
        assertEquals("new1", u.password);
        assertEquals("new1", PrefUtil.getStringPref("psw"));
    }

    @Test
    public void passwordChangeRefusals() throws Exception {
        ServerData.User u = user("13700000005", "old");
        logIn(u.username, u.password);
        // Built with the intent that the settings screen would send, which skips the navigation.
        Act_Modify_Psd modify = Robolectric.buildActivity(Act_Modify_Psd.class,
                new Intent(app, Act_Modify_Psd.class).putExtra("username", u.username)).setup().get();
        // Each submission fails one check further along: an empty old password, an empty
        // confirmation, then a mismatch.
        fill(modify, "", "new1", "new1");
        waitForToast(R.string.enter_old_password);
        fill(modify, "old", "new1", "");
        waitForToast(R.string.msg_ensure_pwd);
        fill(modify, "old", "new1", "new2");
        waitForToast(R.string.macth_pwd);
        // A wrong old password is told at once.
        fill(modify, "bad", "new1", "new1");
        waitForToast(R.string.The_old_password_is_entered_incorrectly);
        // One the server no longer takes (changed elsewhere) is refused there.
        u.password = "other";
        // The typed "old" still matches what sign-in saved under "psw", so this attempt gets past
        // the screen and is refused by the server.
        fill(modify, "old", "new1", "new1");
        waitForToast(R.string.failed_to_change_password);
        // The refusal leaves the server's value, the saved preference and the open screen as they
        // were.
        assertEquals("other", u.password);
        assertEquals("old", PrefUtil.getStringPref("psw"));
        assertFalse(modify.isFinishing());
    }
}
