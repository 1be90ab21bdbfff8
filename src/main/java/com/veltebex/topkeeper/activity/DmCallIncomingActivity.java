package com.veltebex.topkeeper.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.vphone.api.Listeners;
import com.veltebex.vphone.api.VphoneFacade;
import com.veltebex.vphone.config.CallState;

/**
 * A door's video call coming in. The SIP service opens it when a call rings, and Act_Main does while one rings.
 * Shows the door's stored name and its video; answer, open the door, hang up. Closes on hang-up and when the call
 * ends.
 * (VphoneFacade's names do not say what they call: release() answers, getStatus() hangs up, getCallState() opens
 * the door, setSurfaceViews / toggleMute / toggleSpeaker / switchCamera attach, resume, pause and release the video.)
 */
public class DmCallIncomingActivity extends BaseActivity implements View.OnClickListener {

    private TextView statusView;
    private View answerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_call_incoming);

        String name = VphoneFacade.getUserAccount(this);
        ((TextView) findViewById(R.id.call_name)).setText(
                TextUtils.isEmpty(name) ? getString(R.string.call_unknown_caller) : name);
        statusView = (TextView) findViewById(R.id.call_status);
        statusView.setText(R.string.call_status_incoming);
        answerButton = findViewById(R.id.call_answer);
        answerButton.setOnClickListener(this);
        findViewById(R.id.call_open_door).setOnClickListener(this);
        findViewById(R.id.call_hang_up).setOnClickListener(this);

        VphoneFacade.setSurfaceViews((GLSurfaceView) findViewById(R.id.call_render),
                (SurfaceView) findViewById(R.id.call_preview));
        VphoneFacade.setOnResultListener(callStateListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VphoneFacade.toggleMute();
    }

    @Override
    protected void onPause() {
        VphoneFacade.toggleSpeaker();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        VphoneFacade.removeOnResultListener(callStateListener);
        VphoneFacade.switchCamera();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_answer:
                VphoneFacade.release();
                break;
            case R.id.call_open_door:
                int ret = VphoneFacade.getCallState();
                ToastUtils.showToast(this, ret == 0 ? getString(R.string.call_open_door_sent)
                        : getString(R.string.call_open_door_failed, ret));
                break;
            case R.id.call_hang_up:
                VphoneFacade.getStatus();
                finish();
                break;
        }
    }

    private Listeners.LoginResultListener callStateListener = new Listeners.LoginResultListener() {
        @Override
        public void onCallState(CallState state, String message) {
            if (state == CallState.CONNECTED || state == CallState.STREAMS_RUNNING) {
                statusView.setText(R.string.call_status_connected);
                answerButton.setVisibility(View.GONE);
            } else if (state == CallState.HANG_UP || state == CallState.CALL_END) {
                finish();
            }
        }
    };
}
