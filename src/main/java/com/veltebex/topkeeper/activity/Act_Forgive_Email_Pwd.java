/*
 * Sends one request: submit checks the address locally, calls ApiClient.forgotPasswordByEmail and
 * reads "ret" from the reply. Only ret 0 closes the screen; any other result keeps it open with
 * the entered address, so the user can retry.
 */
package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.view.TitleBar;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Password reset by email: the server mails a new password to the registered address, then the
 * screen closes back to the login screen.
 */
public class Act_Forgive_Email_Pwd extends BaseActivity implements View.OnClickListener {
    private static String TAG = "Act_Forgive_Email_Pwd";

    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forgive_email_pwd);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(this);
        emailEdit = (EditText) findViewById(R.id.et_email);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    /**
     * An empty field and a malformed address are each rejected with their own toast before any
     * request is made.
     */
    private void submit() {
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.enter_email, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.isEmailValid(email)) {
            Toast.makeText(this, R.string.enter_right_email_address, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading view stays up until one of the two callbacks hides it.
        showLoading();
        ApiClient.forgotPasswordByEmail(email, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                hideLoading();
                // A transport failure gets the same network message as a reply with ret -1.
                Toast.makeText(Act_Forgive_Email_Pwd.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.debugWithTag(TAG, "找回密码返回：" + response);
                hideLoading();
                // Stays -2 when the body is not JSON or has no integer "ret", which falls through
                // to the generic failure toast.
                int ret = -2;
                try {
                    ret = new JSONObject(response).getInt("ret");
                } catch (Exception e) {
                    LogUtil.error(e.toString());
                }
                if (ret == 0) {
                    // Shown through the application context because finish follows at once;
                    // closing returns to the screen that opened this one.
                    Toast.makeText(getApplicationContext(), R.string.reset_mail_sent, Toast.LENGTH_LONG).show();
                    finish();
                } else if (ret == -1) {
                    Toast.makeText(Act_Forgive_Email_Pwd.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Act_Forgive_Email_Pwd.this, R.string.reset_pwd_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left area leaves without a request.
            case R.id.left_layout:
                finish();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }
}
