/*
 * Lets the user change their login password. The form is checked locally and the old password is
 * compared with the one saved in the psw preference; only then is the change sent to the server
 * with the stored client_id. A progress dialog is shown when the submit button is pressed and
 * dismissed on every path, whether a check fails or the request answers. On success, the new
 * password replaces the saved one and the screen closes.
 */
package com.veltebex.topkeeper.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Modify_Psd extends BaseActivity implements View.OnClickListener {
    private static String logTag = "Act_Modify_Psd";
    /**
     * Act_Modify_Psd_ViewBinding assigns these view fields directly, so they cannot be private.
     */
    @BindView(R.id.modify_title_bar)
    public TitleBar modify_title_bar;
    @BindView(R.id.et_old_pwd)
    public EditText et_old_pwd;
    @BindView(R.id.et_new_pwd)
    public EditText et_new_pwd;
    @BindView(R.id.et_new_pwd2)
    public EditText et_new_pwd2;
    @BindView(R.id.btn_commit_modify)
    public Button btn_commit_modify;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private String username;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_psd);
        initProgressDialog();
        initListeners();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
    }

    /**
     * 初始化listeners
     */
    private void initListeners() {
        btn_commit_modify.setOnClickListener(this);
        // Read from the launching intent; it is null if the caller passed no username.
        username = getIntent().getStringExtra("username");
        modify_title_bar.setLeftLayoutClickListener(this);
    }

    private void commitPasswordChange() {
        // Shown before validation, so each failing check below must dismiss it itself.
        progressDialog.show();

        String savedPassword = PrefUtil.getStringPrefFromContext("psw", this);
        String clientId = PrefUtil.getStringPref("client_id");

        // Input is trimmed, so " abc " and "abc" count as the same password, and an all-space
        // entry counts as empty.
        oldPassword = et_old_pwd.getText().toString().trim();
        newPassword = et_new_pwd.getText().toString().trim();
        confirmPassword = et_new_pwd2.getText().toString().trim();

        // Checks run in order and stop at the first failure, focusing the field to correct: old
        // empty, new empty, confirmation empty, then new and confirmation differing.
        if (TextUtils.isEmpty(oldPassword)) {
            progressDialog.dismiss();
            ToastUtils.postToast(this, getString(R.string.enter_old_password), Toast.LENGTH_SHORT);
            et_old_pwd.requestFocus();
        } else if (TextUtils.isEmpty(newPassword)) {
            progressDialog.dismiss();
            ToastUtils.postToast(this, getString(R.string.enter_new_password), Toast.LENGTH_SHORT);
            et_new_pwd.requestFocus();
        } else if (TextUtils.isEmpty(confirmPassword)) {
            progressDialog.dismiss();
            ToastUtils.postToast(this, getString(R.string.msg_ensure_pwd), Toast.LENGTH_SHORT);
            et_new_pwd2.requestFocus();
        } else if (!newPassword.equals(confirmPassword)) {
            progressDialog.dismiss();
            ToastUtils.postToast(this, getString(R.string.macth_pwd), Toast.LENGTH_SHORT);
            et_new_pwd2.requestFocus();
        } else {
            // The old password is checked against the locally saved one before any request, so a
            // mismatch never reaches the server.
            if (!oldPassword.equals(savedPassword)) {
                progressDialog.dismiss();
                ToastUtils.postToast(this, getString(R.string.The_old_password_is_entered_incorrectly), Toast.LENGTH_SHORT);
                return;
            }

            // The callback can arrive after the dialog was closed some other way, so it only
            // dismisses progressDialog if it is still showing.
            ApiClient.changePassword(clientId, oldPassword, newPassword, new com.zhy.http.okhttp.callback.StringCallback() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    LogUtil.verboseWithTag(logTag, "response: " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // An empty JSON object is treated the same as no answer from the server.
                        if (jsonObject.length() > 0) {
                            try {
                                int ret = jsonObject.getInt("ret");
                                LogUtil.verboseWithTag(logTag, "modify_para_ret: " + jsonObject.toString());
                                // ret 0 means success, -1 a network problem and 1029 a refused
                                // change; any other value shows the generic failure message.
                                if (ret == 0) {
                                    Toast.makeText(current, R.string.modify_pwd_success, Toast.LENGTH_SHORT).show();
                                    // Saving newPassword keeps the local old-password check
                                    // matching the server for the next change.
                                    PrefUtil.savePref("psw", newPassword, current);
                                    finish();
                                } else if (ret == -1) {
                                    Toast.makeText(current, R.string.check_network, Toast.LENGTH_SHORT).show();
                                } else if(ret == 1029){
                                    Toast.makeText(current, R.string.failed_to_change_password, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(current, R.string.modify_pwd_failed, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(current, R.string.server_not_react, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    LogUtil.verbose("onError: e=" + e);
                    Toast.makeText(getApplicationContext(), R.string.server_not_react, Toast.LENGTH_SHORT).show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // left_layout is the title bar's back area, registered in initListeners.
            case R.id.left_layout: //左侧导航区，返回
                finish();
                break;
            case R.id.btn_commit_modify: {
                commitPasswordChange();
                break;
            }
        }

    }
}
