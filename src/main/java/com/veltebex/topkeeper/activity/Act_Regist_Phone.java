/*
 * Registers a phone number: it collects the verification code, nickname, sex and a password typed
 * twice, checks them, and sends them to the server through ApiClient.register. onCreate finds the
 * views, sets the click handlers and reads the phone number from the launching intent. It then
 * starts a 60-second countdown on the resend-code label. The title bar's right button and bt_login
 * both run submitRegister, whose asynchronous callback turns the server's ret code into a message.
 * On success it opens the login screen. VerifyCodeTimer shares sendCodeText with the activity and
 * switches it between a disabled countdown and an enabled state.
 */
package com.veltebex.topkeeper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.view.TitleBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONObject;

public class Act_Regist_Phone extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the debug log of the raw server response in the register callback.
     */
    private static String TAG = Act_Regist_Phone.class.getSimpleName();
    private TitleBar titleBar;
    private EditText codeEdit;
    private TextView sendCodeText;
    private VerifyCodeTimer verifyTimer;
    private EditText nickEdit;
    private RadioGroup sexGroup;
    private EditText passwordEdit;
    private EditText password2Edit;
    private ProgressDialog progressDialog;
    /**
     * submitRegister refills these from the form on every call; the success callback reads
     * password and phone again to pass them on to the login screen.
     */
    private String verifyCode;
    private String nickname;
    private String sex;
    private String password;
    private String password2;
    /**
     * Comes from the launching intent's "phone" extra; it is null if the caller left the extra
     * out, and is sent to the server unchanged.
     */
    private String phone;
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_phone);
        // initViews must run before initData, because initData uses titleBar and sendCodeText.
        // Both must run before verifyTimer.start, because initViews creates the timer.
        initViews();
        initData();
        //给出已经发送的提示
        verifyTimer.start();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.reg_title_bar);

        codeEdit = (EditText) findViewById(R.id.et_regist_code);
        nickEdit = (EditText) findViewById(R.id.et_nick);
        sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        password2Edit = (EditText) findViewById(R.id.et_password2);
        sendCodeText = (TextView) findViewById(R.id.tv_getcede);

        // The timer runs 60,000 ms in total and ticks every 1,000 ms, so the label counts down
        // whole seconds from about 60.
        verifyTimer = new VerifyCodeTimer(60 * 1000, 1000);
    }

    private void initData() {
        progressDialog = new ProgressDialog(this);
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);

        // This phone number is later sent to the server and passed to the login screen on success.
        phone = getIntent().getStringExtra("phone");
        calendar = Calendar.getInstance();

        findViewById(R.id.bt_login).setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
    }

    /**
     * 提交注册信息
     */
    private void submitRegister() {
        // 1.验证信息
        verifyCode = codeEdit.getText().toString().trim();
        nickname = nickEdit.getText().toString().trim();
        //获取选择的性别
        int checkedId = sexGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.radioMale:
                sex = getString(R.string.male);
                break;
            case R.id.radioFemale:
                sex = getString(R.string.female);
                break;
        }
        password = passwordEdit.getText().toString().trim();
        password2 = password2Edit.getText().toString().trim();

        // The checks run in this order: code, nickname, password, confirmation, then match. The
        // first one that fails shows a toast, moves focus to its field and returns before any
        // network call.
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(this, getString(R.string.enter_verification_code), Toast.LENGTH_SHORT).show();
            codeEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, getString(R.string.enter_nickname), Toast.LENGTH_SHORT).show();
            nickEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.msg_write_pwd, Toast.LENGTH_SHORT).show();
            passwordEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            Toast.makeText(this, R.string.msg_ensure_pwd, Toast.LENGTH_SHORT).show();
            password2Edit.requestFocus();
            return;
        }
        // When the two passwords differ, focus goes to the first password field, not the
        // confirmation field.
        if (!password.equals(password2)) {
            Toast.makeText(this, R.string.macth_pwd, Toast.LENGTH_SHORT).show();
            passwordEdit.requestFocus();
            return;
        }
        progressDialog.setMessage(getResources().getString(R.string.is_the_registered));

        // 2.进行注册
        progressDialog.show();
        // The call is asynchronous, so this method returns while the dialog is still showing; the
        // result arrives in one of the two callbacks below.
        ApiClient.register(phone, password, nickname, verifyCode,
                new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a transport failure the exception text is shown in a long toast and
                        // the progress dialog is closed.
                        Toast.makeText(Act_Regist_Phone.this, "2131296772:" + e.toString(), Toast.LENGTH_LONG).show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.debugWithTag(TAG, "注册返回：" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt yields 0 when "ret" is missing or not a number, so such a
                            // response takes the success branch.
                            int ret = jsonObject.optInt("ret");
                            if (ret == 0) {
                                Toast.makeText(Act_Regist_Phone.this, R.string.register_succeed, Toast.LENGTH_SHORT).show();
                                // On success the next screen is the login activity class that
                                // DeviceTypeUtil chooses. It receives the phone and password as
                                // extras, and finish removes this screen from the back stack.
                                Intent intent = new Intent(Act_Regist_Phone.this, DeviceTypeUtil.getLoginActivityClass());
                                intent.putExtra("phone", phone);
                                intent.putExtra("psw", password);
                                startActivity(intent);
                                finish();
                            } else if (ret == 1022) {
                                Toast.makeText(Act_Regist_Phone.this.getApplicationContext(), R.string.verify_num_wrong, Toast.LENGTH_LONG).show();
                            } else if (ret == 1023) {
                                Toast.makeText(Act_Regist_Phone.this.getApplicationContext(), R.string.verify_num_ex_valid, Toast.LENGTH_LONG).show();
                            } else if (ret == 1024) {
                                Toast.makeText(Act_Regist_Phone.this.getApplicationContext(), R.string.account_had_registed, Toast.LENGTH_SHORT).show();
                            } else if (ret == 1025) {
                                Toast.makeText(Act_Regist_Phone.this.getApplicationContext(), R.string.failed_create_account, Toast.LENGTH_SHORT).show();
                            } else if (ret == -1) {
                                Toast.makeText(Act_Regist_Phone.this.getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Act_Regist_Phone.this.getApplicationContext(), R.string.registration_failure, Toast.LENGTH_LONG).show();
                            }
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Toast.makeText(Act_Regist_Phone.this, "2131296772:" + e.toString(), Toast.LENGTH_LONG).show();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Runs when the resend label is tapped. onTick disables that label, so a tap can only arrive
     * after onFinish has enabled it again.
     */
    public void startVerifyCountdown() {
        verifyTimer.start();
    }

    @Override
    public void onClick(View v) {
        // The right title-bar button and the bt_login button both lead to submitRegister; the left
        // title-bar button closes the screen.
        switch (v.getId()){
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                submitRegister();
                break;
            case R.id.tv_getcede:
                startVerifyCountdown();
                break;
            case R.id.bt_login:
                submitRegister();
                break;
        }
    }

    //计时器
    public class VerifyCodeTimer extends CountDownTimer {
        VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            sendCodeText.setText(getString(R.string.send_verifynum));
            sendCodeText.setTextColor(Color.parseColor("#000000"));
            sendCodeText.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setEnabled(false);
            sendCodeText.setTextColor(Color.parseColor("#808080"));
            sendCodeText.setText(getString(R.string.obtain_again) + "(" + millisUntilFinished / 1000 + ")");
        }
    }
}
