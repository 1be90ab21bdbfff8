/*
 * Checks registration from the login screen's register link through to a working account on the
 * local server. Phone tests run under the zh-rCN qualifier, where the form offers a phone button;
 * without it the form opens for e-mail. A phone sign-up asks the server for a code, reads that
 * code back from the server's record and completes the second screen. It then lands on the login
 * screen, which signs in by itself. E-mail sign-up goes through an activation screen instead. The
 * refusal tests build the second screens directly with their "phone" or "email" extra and walk the
 * checks in the order the screens apply them.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.veltebex.topkeeper.activity.Act_Email_Activate;
import com.veltebex.topkeeper.activity.Act_Login;
import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.Act_Regist;
import com.veltebex.topkeeper.activity.Act_Regist_Email;
import com.veltebex.topkeeper.activity.Act_Regist_Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Registration by phone (shown in a CN locale) and by e-mail, from the login screen's register link. */
public class RegisterTest extends AppTest {

    /**
     * Opens the registration form from a real login screen, so the register link's navigation is
     * covered.
     */
    private Act_Regist openRegistration() {
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        click(login, R.id.tv_regist);
        return waitForActivity(Act_Regist.class);
    }

    /**
     * Fills the second phone screen and submits through bt_login, the form's submit button.
     */
    private static void fill(Act_Regist_Phone screen, String code, String nick, String pwd, String pwd2) {
        type(screen, R.id.et_regist_code, code);
        type(screen, R.id.et_nick, nick);
        type(screen, R.id.et_password, pwd);
        type(screen, R.id.et_password2, pwd2);
        click(screen, R.id.bt_login);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneRegistrationSendsACodeAndSignsTheNewUserIn() {
        Act_Regist regist = openRegistration();
        // Choosing phone mode, typing a number and submitting asks the server for a code, and only
        // then moves on. So the sent-code toast is already there when the next screen is current.
        click(regist, R.id.bt_reg_phone);
        type(regist, R.id.et_username, "13912345678");
        click(regist, R.id.bt_reg);
        Act_Regist_Phone phone = waitForActivity(Act_Regist_Phone.class);
        assertEquals(app.getString(R.string.verification_sent), lastToast());

        // The code comes from the server's record of sent codes, so no fixed value is assumed.
        fill(phone, server.data.smsCodes.get("13912345678"), "Ann", "pw1234", "pw1234");
        waitForToast(R.string.register_succeed);
        Act_Login login = waitForActivity(Act_Login.class);
        // The nickname typed on the second screen is stored on the new server account.
        assertEquals("Ann", server.data.users.get("13912345678").nickname);

        // The login screen signs in with the number and password it was given.
        waitForActivity(Act_Main.class);
        // The username field holds the new number, which shows that registration handed it to the
        // login screen.
        assertEquals("13912345678", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneRegistrationRefusals() throws Exception {
        // Seeds an account on the number used below, so the form's last check is the server's
        // "already registered" answer.
        user("13900000001", "secret");
        Act_Regist regist = openRegistration();
        click(regist, R.id.bt_reg_phone);
        click(regist, R.id.bt_reg);
        // These two toasts are read at once, without waiting, so they come before any request.
        assertEquals(app.getString(R.string.enter_phone_number), lastToast());
        type(regist, R.id.et_username, "12345");
        click(regist, R.id.bt_reg);
        assertEquals(app.getString(R.string.enter_right_phone_number), lastToast());
        type(regist, R.id.et_username, "13900000001");
        click(regist, R.id.bt_reg);
        waitForToast(R.string.phone_number_been_registered);

        // Built directly with the "phone" extra that the first screen would pass, for a number
        // without an account.
        Act_Regist_Phone screen = Robolectric.buildActivity(Act_Regist_Phone.class,
                new Intent(app, Act_Regist_Phone.class).putExtra("phone", "13900000002")).setup().get();
        fill(screen, "", "Bob", "pw", "pw");
        assertEquals(app.getString(R.string.enter_verification_code), lastToast());
        fill(screen, "123456", "Bob", "pw", "px");
        assertEquals(app.getString(R.string.macth_pwd), lastToast());
        // No code was issued for this number.
        fill(screen, "123456", "Bob", "pw", "pw");
        waitForToast(R.string.verify_num_ex_valid);
        // Now a code exists but differs from the typed one, which gives the wrong-code toast
        // instead.
        server.data.smsCodes.put("13900000002", "654321");
        fill(screen, "123456", "Bob", "pw", "pw");
        waitForToast(R.string.verify_num_wrong);
        // None of the refusals created an account.
        assertNull(server.data.users.get("13900000002"));
    }

    @Test
    public void emailRegistrationActivatesAndReturnsToLogin() {
        Act_Regist regist = openRegistration();
        // Outside a CN locale the form opens in e-mail mode.
        assertEquals(View.GONE, regist.findViewById(R.id.bt_reg_phone).getVisibility());
        // The typed address is carried to the second screen and shown in its username field.
        type(regist, R.id.et_username, "ann@example.com");
        click(regist, R.id.bt_reg);
        Act_Regist_Email email = waitForActivity(Act_Regist_Email.class);
        assertEquals("ann@example.com", ((EditText) email.findViewById(R.id.et_username)).getText().toString());
        type(email, R.id.et_nick, "Ann");
        type(email, R.id.et_password, "pw1234");
        type(email, R.id.et_password2, "pw1234");
        click(email, R.id.bt_login);

        // Submitting creates the account with its e-mail and opens activation. Confirming there
        // returns to login, where the chosen password signs in.
        Act_Email_Activate activate = waitForActivity(Act_Email_Activate.class);
        assertEquals("ann@example.com", server.data.users.get("ann@example.com").email);
        click(activate, R.id.bt_register_submit);
        waitForActivity(Act_Login.class);
        logIn("ann@example.com", "pw1234");
    }

    @Test
    public void emailRegistrationRefusals() throws Exception {
        // Seeds an account whose e-mail is the one the second screen is built with below.
        user("taken@example.com", "secret").email = "taken@example.com";
        Act_Regist regist = openRegistration();
        type(regist, R.id.et_username, "not-an-address");
        click(regist, R.id.bt_reg);
        // A malformed address is refused with a toast read at once.
        assertEquals(app.getString(R.string.enter_right_email_address), lastToast());

        Act_Regist_Email email = Robolectric.buildActivity(Act_Regist_Email.class,
                new Intent(app, Act_Regist_Email.class).putExtra("email", "taken@example.com")).setup().get();
        type(email, R.id.et_nick, "Tom");
        type(email, R.id.et_password, "pw1");
        type(email, R.id.et_password2, "pw2");
        click(email, R.id.bt_login);
        assertEquals(app.getString(R.string.macth_pwd), lastToast());
        // With matching passwords the form reaches the server, which refuses the taken address,
        // and the screen stays open.
        type(email, R.id.et_password2, "pw1");
        click(email, R.id.bt_login);
        waitForToast(R.string.account_had_registed);
        assertFalse(email.isFinishing());
    }
}
