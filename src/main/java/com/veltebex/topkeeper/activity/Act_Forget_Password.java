/*
 * Lets the user pick a phone-based or an email-based password reset. Each choice opens its screen
 * and closes this one. Outside China (by device country code), the phone option is hidden and the
 * email path is taken at once.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.LogUtil;

import java.util.Locale;

public class Act_Forget_Password extends BaseActivity {


    private Button mailUserButton;
    private Button phoneUserButton;
    private ImageView backButton;

    public void click(View v) {
        switch (v.getId()) {
            // Both reset choices call finish(), so Back from either reset screen skips this
            // chooser.
            case R.id.phone_user:
                Intent phoneIntent = new Intent(Act_Forget_Password.this, Act_Forget_Phone_Pwd.class);
                startActivity(phoneIntent);
                finish();
                break;
            case R.id.mail_user:
                Intent mailIntent = new Intent(this, Act_Forgive_Email_Pwd.class);
                startActivity(mailIntent);
                finish();
                break;
            case R.id.forget_pswd_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        backButton = (ImageView) findViewById(R.id.forget_pswd_back);
        phoneUserButton = (Button) findViewById(R.id.phone_user);
        mailUserButton = (Button) findViewById(R.id.mail_user);
        // This uses the country part of the default locale, not the language. For example, zh_CN
        // gives "CN", while en_US gives "US" and takes the email-only path.
        String currentLocale = Locale.getDefault().getCountry();
        LogUtil.error("Act_Forget_Password language = " + currentLocale);

        if (!currentLocale.equals("CN")) {
            // INVISIBLE rather than GONE keeps the phone button's space in the layout.
            // performClick fires the mail button's click handler, which opens the email screen and
            // finishes this one during onCreate.
            phoneUserButton.setVisibility(View.INVISIBLE);
            mailUserButton.performClick();
        }
    }
}
