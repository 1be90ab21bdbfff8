/*
 * Routes four rows and the title bar's left area through one onClick. The password row starts
 * Act_Modify_Psd with the saved username as the "username" extra, the other three rows go through
 * navigateTo with no extras, and the left area closes the hub.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.view.TitleBar;

/**
 * Settings hub opened from the community grid: change password, shake to open, open when near and
 * about.
 */
public class Act_Setting extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(this);
        // Each row's id must match a case in onClick; a row without a case is clickable but does
        // nothing.
        findViewById(R.id.tv_modify_psd).setOnClickListener(this);
        findViewById(R.id.tv_shake).setOnClickListener(this);
        findViewById(R.id.tv_near_open).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.tv_modify_psd:
                // This is the one row that passes data, so it builds its own intent rather than
                // using navigateTo.
                Intent intent = new Intent(this, Act_Modify_Psd.class);
                intent.putExtra("username", PrefUtil.getStringPref("username"));
                startActivity(intent);
                break;
            case R.id.tv_shake:
                navigateTo(Act_Shake.class);
                break;
            case R.id.tv_near_open:
                navigateTo(Act_Near_Open.class);
                break;
            case R.id.tv_about:
                navigateTo(Act_About.class);
                break;
        }
    }
}
