package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.service.ShakeOpenService;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.view.TitleBar;

/**
 * Shake-to-open settings of the logged-in user, kept in user_info: the switch (shake_open) starts
 * or stops ShakeOpenService, the background switch (shake_open_bg_mode) and the distance slider
 * (shake_open_progress) are saved as they change. The slider's position is the "distance" the
 * service gets; a door must be heard above -50 - distance. The device button chooses the doors
 * (Act_SelectShakeDevice).
 */
public class Act_Shake extends BaseActivity implements View.OnClickListener {

    TitleBar title_bar;
    Switch shake_open;
    Switch lock_shake_background_mode;
    AppCompatSeekBar sk_distance;
    Button btn_select_device;

    private String username;
    private UserDao userDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shake);

        username = PrefUtil.getStringPref("username");
        userDao = new UserDao(this);

        title_bar.setLeftImageResource(R.drawable.left_ac);
        title_bar.setLeftLayoutClickListener(this);
        btn_select_device.setOnClickListener(this);

        // The saved state is shown before the listeners are set, so showing it starts nothing.
        shake_open.setChecked(userDao.getShakeOpen(username) == 1);
        lock_shake_background_mode.setChecked(userDao.getShakeOpenBgMode(username) == 1);
        sk_distance.setProgress(userDao.getShakeOpenProgress(username));

        shake_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userDao.setShakeOpen(username, isChecked ? 1 : 0);
                if (isChecked) {
                    startShakeService();
                } else {
                    stopService(new Intent(Act_Shake.this, ShakeOpenService.class));
                }
            }
        });
        lock_shake_background_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userDao.setShakeOpenBgMode(username, isChecked ? 1 : 0);
            }
        });
        sk_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userDao.setShakeOpenProgress(username, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A running service takes the new distance.
                if (shake_open.isChecked()) {
                    startShakeService();
                }
            }
        });
    }

    private void startShakeService() {
        Intent intent = new Intent(this, ShakeOpenService.class);
        intent.putExtra("distance", sk_distance.getProgress());
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.btn_select_device:
                startActivity(new Intent(this, Act_SelectShakeDevice.class));
                break;
        }
    }
}
