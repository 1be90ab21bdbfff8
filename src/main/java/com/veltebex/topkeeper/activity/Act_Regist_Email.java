/*
 * Second step of email registration. The email from the "email" extra is prefilled; the user adds
 * a nick, a gender and the password twice. submit checks these locally, and only then does
 * register send the VisitorConfig client id, nick, email and password through
 * ApiClient.updateProfile. A ret of 0 opens Act_Email_Activate and closes this screen. onCreate
 * must run initViews before initData, because initData uses the views. Either the bottom button or
 * the title bar's right area submits; the left area closes.
 */
package com.veltebex.topkeeper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.VisitorConfig;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONObject;

public class Act_Regist_Email extends BaseActivity implements View.OnClickListener {
	private static String TAG = "Act_Regist_Email";

	private TitleBar titleBar;
	private EditText usernameInput, nickInput, passwordInput, confirmInput;
	private RadioGroup genderGroup;

	/**
	 * Overwritten from the inputs on every submit attempt.
	 */
	private String username,nick;
	/**
	 * gender is assigned only when one of the two radio buttons is checked; otherwise it keeps its
	 * earlier value, which starts as null.
	 */
	private String gender, password, confirmPassword;

	private ProgressDialog progressDialog;
	private Calendar calendar;

    private void initViews(){
        titleBar = (TitleBar) findViewById(R.id.reg_title_bar);
        usernameInput = (EditText) findViewById(R.id.et_username);
        nickInput = (EditText) findViewById(R.id.et_nick);
        genderGroup = (RadioGroup) findViewById(R.id.rg_sex);
        passwordInput = (EditText) findViewById(R.id.et_password);
        confirmInput = (EditText) findViewById(R.id.et_password2);
    }

    private void initData(){
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);

        // Get the username(which is an email in this case) from previous activity
        Intent intent = getIntent();
        this.username = intent.getStringExtra("email");
        // The field stays editable, and submit re-reads it, so a corrected email is what gets
        // validated and sent.
        usernameInput.setText(username);

        calendar = Calendar.getInstance();

        findViewById(R.id.bt_login).setOnClickListener(this);
    }

    private void submit() {

        this.username = usernameInput.getText().toString().trim();
        this.nick = nickInput.getText().toString().trim();
        switch (genderGroup.getCheckedRadioButtonId()) {
            case R.id.radioMale:
                this.gender = getString(R.string.male);
                break;
            case R.id.radioFemale:
                this.gender = getString(R.string.female);
                break;
        }

        password = passwordInput.getText().toString().trim();
        confirmPassword = confirmInput.getText().toString().trim();

        // Checks run in order: empty password, empty confirmation, mismatch, then email format.
        // The first failure shows a message and stops. Inputs are trimmed first, so all-space
        // input counts as empty. Example: "abc" and "abd" pass both emptiness checks, fail the
        // match and return focus to the password field.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.msg_write_pwd, Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
        } else if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, R.string.msg_ensure_pwd, Toast.LENGTH_SHORT).show();
            confirmInput.requestFocus();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, R.string.macth_pwd, Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
        } else {
            if (!AppUtils.isEmailValid(username)) {
                Toast.makeText(current, R.string.enter_right_email_address, Toast.LENGTH_SHORT).show();
            } else {
                // A new dialog is built for each valid attempt, before register, so the callbacks
                // always have one to dismiss.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.is_the_registered));
                progressDialog.show();
                register();
            }
        }
    }

	private void register() {
        ApiClient.updateProfile(VisitorConfig.getClientId(), this.nick, username, password,
                new com.zhy.http.okhttp.callback.StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(Act_Regist_Email.this, R.string.registration_failure, Toast.LENGTH_LONG).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response) {
            	LogUtil.debugWithTag(TAG, "注册返回：" + response);
	            // Dismissed before parsing, so the dialog closes whatever the body contains.
	            if (progressDialog.isShowing()) {
		            progressDialog.dismiss();
	            }
                try {
                    JSONObject result = new JSONObject(response);
					LogUtil.verbose("register_ret" + result);
                    // A missing or null "ret" leads to no message and no navigation; the dialog is
                    // already gone.
                    if (!result.isNull("ret")) {
                        int ret = result.getInt("ret");
						LogUtil.verbose(ret+"--");
                        if (ret == 0) {
	                        Intent i = new Intent(Act_Regist_Email.this, Act_Email_Activate.class);
							LogUtil.verbose("register success");
	                        startActivity(i);
							// Finishing removes the form from the back stack once the activation
							// screen is open.
							finish();
                        } else if (ret == 1022) {
                            Toast.makeText(Act_Regist_Email.this.getApplicationContext(),
                                    R.string.verify_num_wrong, Toast.LENGTH_SHORT).show();
                        } else if (ret == 1025) {
                            Toast.makeText(Act_Regist_Email.this.getApplicationContext(),
                                    R.string.failed_create_account, Toast.LENGTH_SHORT).show();
                        } else if (ret == 1024) {
                            Toast.makeText(Act_Regist_Email.this.getApplicationContext(),
                                    R.string.account_had_registed, Toast.LENGTH_SHORT).show();
                        } else if (ret == -1) {
                            Toast.makeText(Act_Regist_Email.this.getApplicationContext(),
                                    R.string.check_network, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Act_Regist_Email.this.getApplicationContext(),
                                    R.string.failed_register_unknow, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A body that is not valid JSON shows the exception text after a fixed prefix;
                    // the dismiss below only acts if the dialog is still showing.
                    Toast.makeText(Act_Regist_Email.this, "2131296772:" + e.toString(), Toast.LENGTH_LONG).show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The bottom button and the title bar's right area fall through to the same submit.
		case R.id.bt_login:
		case R.id.right_layout:
			submit();
			break;

		case R.id.left_layout:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_email);

		initViews();

		initData();
	}
}
