/*
 * First registration step: the user picks email or phone, types an account and has it checked
 * before going on. A valid email opens Act_Regist_Email with an "email" extra. A valid phone
 * number first requests an SMS code through ApiClient, and only a ret of 0 opens Act_Regist_Phone
 * with a "phone" extra. The flags onChoicePage, emailMode and modeSwitchable decide which views
 * are visible and what back does. Outside the "CN" country locale the email form is opened at once
 * and back always closes the screen.
 */
package com.veltebex.topkeeper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

public class Act_Regist extends BaseActivity implements View.OnClickListener {
    private static String TAG = "Act_Regist";

    private Button regButton;
    private Button regEmailButton;
    private TitleBar titleBar;
    private Button regPhoneButton;
    private EditText inputView;
    /**
     * Set on each register click; the SMS callback reads this field later, when it builds the next
     * screen's extra.
     */
    private String input;

    private ProgressDialog progressDialog;
    /**
     * True while the two choice buttons are shown, false once a form is open.
     */
    private boolean onChoicePage = true;
    private boolean emailMode;
    private TextView accountView;
    /**
     * When false there is no choice page to go back to, so back must close the screen.
     */
    private boolean modeSwitchable = true;

    /**
     * With switching allowed, back from a form restores the choice buttons and hides the form
     * instead of finishing; from the choice page, or when switching is off, it finishes.
     */
    private void goBack() {
        if (modeSwitchable) {
            if (onChoicePage) {
                finish();
            } else {
                regEmailButton.setVisibility(View.VISIBLE);
                regPhoneButton.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                inputView.setVisibility(View.GONE);
                regButton.setVisibility(View.GONE);
                onChoicePage = true;
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same logic as the title bar's back area.
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_reg:
                this.input = inputView.getText().toString().trim();
                // 注册之前先验证是否规范是否是邮箱或者手机号
                if (emailMode) {
                    // Email mode checks format only; an empty input also fails here and gets the
                    // same message.
                    if (!AppUtils.isEmailValid(input)) {
                        Toast.makeText(this, R.string.enter_right_email_address, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(this, Act_Regist_Email.class);
                        i.putExtra("email", this.input);
                        startActivity(i);
                    }

                } else {
                    // Phone mode checks emptiness before format so an empty field gets its own
                    // prompt.
                    if (TextUtils.isEmpty(input)) {
                        Toast.makeText(this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
                    } else if (!AppUtils.isPhoneNumber(input)) {
                        Toast.makeText(this, R.string.enter_right_phone_number, Toast.LENGTH_SHORT).show();
                    } else {
                        // Shown before the request; every callback path below (error, parsed
                        // response, parse failure) dismisses it.
                        progressDialog.show();
                        ApiClient.sendSmsCode(this.input, new com.zhy.http.okhttp.callback.StringCallback() {

                            @Override
                            public void onError(Call call, Exception e) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                Toast.makeText(Act_Regist.this, R.string.verification_code_obtain_failed,
                                        Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResponse(String response) {
                            	LogUtil.debugWithTag(TAG, "获取注册码返回：" + response);
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // A response without an integer "ret" throws here, before the
                                    // dismiss below, and lands in the catch, which dismisses
                                    // without any message.
                                    int ret = result.getInt("ret");
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    // Only 0 moves on; the other known codes map to specific
                                    // messages, and any unlisted code falls to a generic
                                    // send-failure message.
                                    if (ret == 0) {
                                        Toast.makeText(Act_Regist.this, R.string.verification_sent, Toast.LENGTH_LONG).show();
                                        Intent i = new Intent(Act_Regist.this, Act_Regist_Phone.class);
                                        // Uses the input field as it is when the response arrives,
                                        // not a copy taken at request time.
                                        i.putExtra("phone", input);
                                        startActivity(i);
                                    } else if (ret == 408) {
                                        Toast.makeText(Act_Regist.this.getApplicationContext(), R.string.exceed_ten_one_min,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (ret == 4082) {
                                        Toast.makeText(Act_Regist.this.getApplicationContext(), R.string.exceed_five_one_day,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (ret == 4085) {
                                        Toast.makeText(Act_Regist.this.getApplicationContext(), R.string.exceed_five_request,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (ret == 1024) {
                                        Toast.makeText(Act_Regist.this, R.string.phone_number_been_registered,
                                                Toast.LENGTH_LONG).show();
                                    } else if (ret == -1) {
                                        Toast.makeText(Act_Regist.this.getApplicationContext(), R.string.check_network,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Act_Regist.this.getApplicationContext(), R.string.failed_to_send_verify,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }

                break;
            case R.id.bt_reg_email:
                // Hides the choice and shows the form; the input is cleared so text typed in the
                // other mode is not carried over.
                regEmailButton.setVisibility(View.GONE);
                regPhoneButton.setVisibility(View.GONE);
                accountView.setVisibility(View.VISIBLE);
                inputView.setVisibility(View.VISIBLE);
                regButton.setVisibility(View.VISIBLE);
                accountView.setText(getString(R.string.email));
                inputView.setText("");
                inputView.setHint(getString(R.string.enter_email));
                onChoicePage = false;
                // Picks email validation for the next register click.
                emailMode = true;
                break;
            case R.id.bt_reg_phone:
                regEmailButton.setVisibility(View.GONE);
                regPhoneButton.setVisibility(View.GONE);
                accountView.setVisibility(View.VISIBLE);
                inputView.setVisibility(View.VISIBLE);
                regButton.setVisibility(View.VISIBLE);
                accountView.setText(getString(R.string.phone_number));
                inputView.setText("");
                inputView.setHint(getString(R.string.enter_phone));
                onChoicePage = false;
                // Picks phone validation and the SMS request for the next register click.
                emailMode = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_main);

        this.titleBar = ((TitleBar) findViewById(R.id.reg_title_bar));
        this.accountView = ((TextView) findViewById(R.id.tv_account));
        this.inputView = ((EditText) findViewById(R.id.et_username));
        this.regButton = ((Button) findViewById(R.id.bt_reg));
        this.regEmailButton = ((Button) findViewById(R.id.bt_reg_email));
        this.regPhoneButton = ((Button) findViewById(R.id.bt_reg_phone));

        regButton.setOnClickListener(this);
        regEmailButton.setOnClickListener(this);
        regPhoneButton.setOnClickListener(this);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Created before the locale check so it exists before any click can show it.
        progressDialog = new ProgressDialog(this);

        // 非中文区
        if (!Locale.getDefault().getCountry().equals("CN")) {
            // Runs the email case of onClick, which only works because the listener was attached
            // above; modeSwitchable is cleared afterwards so back then finishes.
            regEmailButton.performClick();
            modeSwitchable = false;
        }
    }
}
