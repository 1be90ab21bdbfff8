/*
 * Resets a forgotten password in two server calls that share the phone field. requestCode checks
 * the number, asks the server for a code and, on ret 0, starts codeTimer. submit checks the number
 * again along with the code and both passwords, sends the reset and, on ret 0, hands the number
 * and new password to the login screen. Both replies go through parseRet, and each callback hides
 * the loading view before acting on the result. The title bar, the code label and the submit
 * button all report to onClick.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.view.TitleBar;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Password reset by phone: a verification code is sent to the registered number (type 2), then
 * the code and the new password reset it, and the login screen signs in with the new password.
 */
public class Act_Forget_Phone_Pwd extends BaseActivity implements View.OnClickListener {
    private static String TAG = "Act_Forget_Phone_Pwd";

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText password2Edit;
    private TextView getCodeText;
    /**
     * Created once in onCreate and reused for every sent code; cancelled in onDestroy.
     */
    private CountDownTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forget_phone_pwd);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        passwordEdit = (EditText) findViewById(R.id.et_new_pwd);
        password2Edit = (EditText) findViewById(R.id.et_new_pwd2);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        getCodeText.setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);

        // After a code is sent, the label counts down 60 s before another code can be asked for.
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label is disabled on every tick, so it takes no taps until onFinish enables
                // it again; integer division shows whole seconds, e.g. 59 999 ms left reads (59).
                getCodeText.setEnabled(false);
                getCodeText.setText(getString(R.string.obtain_again) + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                getCodeText.setText(getString(R.string.send_verifynum));
                getCodeText.setEnabled(true);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending ticks so they no longer write to this screen's label after it is
        // destroyed.
        codeTimer.cancel();
    }

    /**
     * The trimmed phone number, or null after a toast when it is empty or not a valid number.
     */
    private String checkedPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!AppUtils.isPhoneNumber(phone)) {
            Toast.makeText(this, R.string.enter_right_phone_number, Toast.LENGTH_SHORT).show();
            return null;
        }
        return phone;
    }

    /**
     * Reads the integer "ret" of a JSON reply; a body that is not JSON or has no "ret" is logged
     * and gives -2, which no caller matches, so it lands in the callers' generic failure branch.
     */
    private static int parseRet(String response) {
        try {
            return new JSONObject(response).getInt("ret");
        } catch (Exception e) {
            LogUtil.error(e.toString());
            return -2;
        }
    }

    private void requestCode() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        showLoading();
        ApiClient.sendBindSmsCode(phone, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A transport failure, not a server reply, ends here, and the countdown is not
                // started.
                hideLoading();
                Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.verification_code_obtain_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.debugWithTag(TAG, "获取验证码返回：" + response);
                hideLoading();
                int ret = parseRet(response);
                // Only ret 0 starts the countdown; every other result leaves the label enabled, so
                // another code can be asked for at once.
                if (ret == 0) {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.verification_sent, Toast.LENGTH_LONG).show();
                    codeTimer.start();
                } else if (ret == 408) {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.exceed_ten_one_min, Toast.LENGTH_SHORT).show();
                } else if (ret == 4082) {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.exceed_five_one_day, Toast.LENGTH_SHORT).show();
                } else if (ret == 4085) {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.exceed_five_request, Toast.LENGTH_SHORT).show();
                } else if (ret == -1) {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.failed_to_send_verify, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks run in screen order and stop at the first failure, which gets a toast and, for the
     * code and password fields, focus; e.g. an empty code with both passwords filled stops at the
     * code field. The phone and the new password are final because the reply callback reuses them.
     */
    private void submit() {
        final String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // Both passwords are trimmed before they are compared and sent, so spaces at either end
        // are not part of the new password.
        final String password = passwordEdit.getText().toString().trim();
        String password2 = password2Edit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.enter_verification_code, Toast.LENGTH_SHORT).show();
            codeEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
            passwordEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            Toast.makeText(this, R.string.msg_ensure_pwd, Toast.LENGTH_SHORT).show();
            password2Edit.requestFocus();
            return;
        }
        if (!password.equals(password2)) {
            Toast.makeText(this, R.string.macth_pwd, Toast.LENGTH_SHORT).show();
            // On a mismatch, focus goes to the first password field, not the confirmation.
            passwordEdit.requestFocus();
            return;
        }
        showLoading();
        ApiClient.resetPassword(phone, code, password, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                hideLoading();
                Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.debugWithTag(TAG, "重置密码返回：" + response);
                hideLoading();
                int ret = parseRet(response);
                if (ret == 0) {
                    // The application context is used because this screen finishes right after
                    // showing the toast.
                    Toast.makeText(getApplicationContext(), R.string.reset_pwd_success, Toast.LENGTH_SHORT).show();
                    // As after registering: the login screen gets the number and the new password
                    // and signs in with them.
                    Intent intent = new Intent(Act_Forget_Phone_Pwd.this, DeviceTypeUtil.getLoginActivityClass());
                    // If the login screen is already in the back stack, the activities above it,
                    // this one included, are cleared instead of a second login screen being
                    // stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("phone", phone);
                    intent.putExtra("psw", password);
                    startActivity(intent);
                    finish();
                } else if (ret == 1022) {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.verify_num_wrong, Toast.LENGTH_LONG).show();
                } else if (ret == 1023) {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.verify_num_ex_valid, Toast.LENGTH_LONG).show();
                } else if (ret == -1) {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Act_Forget_Phone_Pwd.this, R.string.reset_pwd_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left area closes the screen without sending anything.
            case R.id.left_layout:
                finish();
                break;
            case R.id.tv_get_code:
                requestCode();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }
}
