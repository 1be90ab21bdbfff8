package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.service.AutoOpenService;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.view.TitleBar;

/**
 * Near-to-open settings of the logged-in user, kept in user_info: the switch (auto_open) starts or
 * stops AutoOpenService, the distance slider (auto_open_progress) is the "distance" the service
 * gets (a door must be heard above -50 - distance), and the spacing switch and seconds
 * (enable_auto_open_space, auto_open_space_time) are the least time between two opens, which the
 * service's ScanTask reads before each open. The device button chooses the doors
 * (Act_SelectAutoDevice).
 */
public class Act_Near_Open extends BaseActivity implements View.OnClickListener {

    TitleBar title_bar;
    Switch near_open;
    AppCompatSeekBar near_distance;
    Button btn_select_device;
    Switch is_open_space_enable;
    EditText et_open_space_second;

    private String username;
    private UserDao userDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_near_open);

        username = PrefUtil.getStringPref("username");
        userDao = new UserDao(this);

        title_bar.setLeftImageResource(R.drawable.left_ac);
        title_bar.setLeftLayoutClickListener(this);
        btn_select_device.setOnClickListener(this);

        // The saved state is shown before the listeners are set, so showing it starts nothing.
        near_open.setChecked(userDao.getAutoOpen(username) == 1);
        near_distance.setProgress(userDao.getAutoOpenProgress(username));
        is_open_space_enable.setChecked(userDao.getEnableAutoOpenSpace(username) == 1);
        int spaceSeconds = userDao.getAutoOpenSpaceTime(username);
        et_open_space_second.setText(spaceSeconds > 0 ? String.valueOf(spaceSeconds) : "");

        near_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userDao.setAutoOpen(username, isChecked ? 1 : 0);
                if (isChecked) {
                    startAutoOpenService();
                } else {
                    stopService(new Intent(Act_Near_Open.this, AutoOpenService.class));
                }
            }
        });
        near_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userDao.setAutoOpenProgress(username, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A running service takes the new distance.
                if (near_open.isChecked()) {
                    startAutoOpenService();
                }
            }
        });
        is_open_space_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userDao.setEnableAutoOpenSpace(username, isChecked ? 1 : 0);
            }
        });
        et_open_space_second.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field takes digits only; empty (or too long a number) saves 0 seconds.
                int seconds;
                try {
                    seconds = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    seconds = 0;
                }
                userDao.setAutoOpenSpaceTime(username, seconds);
            }
        });
    }

    private void startAutoOpenService() {
        Intent intent = new Intent(this, AutoOpenService.class);
        intent.putExtra("distance", near_distance.getProgress());
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.btn_select_device:
                startActivity(new Intent(this, Act_SelectAutoDevice.class));
                break;
        }
    }
}
