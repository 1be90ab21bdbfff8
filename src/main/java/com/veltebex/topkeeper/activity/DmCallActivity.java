package com.veltebex.topkeeper.activity;

import android.opengl.GLSurfaceView;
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
 * What the door video call screens (DmCallIncomingActivity, DmCallOutgoingActivity) share: the door's name and the
 * call status, the video and the call-state listener, the video's resume / pause / release, and the open-door and
 * hang-up buttons.
 */
abstract class DmCallActivity extends BaseActivity implements View.OnClickListener {

    TextView statusView;

    /** Called from onCreate: shows the layout with the door's name and the status, attaches the video and listens. */
    void showCall(int layout, String name, int status) {
        setContentView(layout);

        ((TextView) findViewById(R.id.call_name)).setText(
                TextUtils.isEmpty(name) ? getString(R.string.call_unknown_caller) : name);
        statusView = (TextView) findViewById(R.id.call_status);
        statusView.setText(status);
        findViewById(R.id.call_open_door).setOnClickListener(this);
        findViewById(R.id.call_hang_up).setOnClickListener(this);

        VphoneFacade.setSurfaceViews((GLSurfaceView) findViewById(R.id.call_render),
                (SurfaceView) findViewById(R.id.call_preview));
        VphoneFacade.setOnResultListener(callStateListener);
    }

    /** A change of the call's state, on the main thread. */
    abstract void onCallState(CallState state);

    @Override
    protected void onResume() {
        super.onResume();
        VphoneFacade.resumeVideo();
    }

    @Override
    protected void onPause() {
        VphoneFacade.pauseVideo();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        VphoneFacade.removeOnResultListener(callStateListener);
        VphoneFacade.releaseVideo();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_open_door:
                int ret = VphoneFacade.openDoorDuringCall();
                ToastUtils.showToast(this, ret == 0 ? getString(R.string.call_open_door_sent)
                        : getString(R.string.call_open_door_failed, ret));
                break;
            case R.id.call_hang_up:
                VphoneFacade.hangUp();
                finish();
                break;
        }
    }

    private Listeners.LoginResultListener callStateListener = new Listeners.LoginResultListener() {
        @Override
        public void onCallState(CallState state, String message) {
            DmCallActivity.this.onCallState(state);
        }
    };
}
