package com.veltebex.topkeeper.activity;

import android.os.Bundle;

import com.veltebex.topkeeper.R;
import com.veltebex.vphone.config.CallState;

/**
 * A video call to a door (extra "display_name": the door's name), opened once the call is under way. Shows the
 * door's video when it answers; open the door, hang up (DmCallActivity). Closes on hang-up and when the call ends
 * or fails.
 */
public class DmCallOutgoingActivity extends DmCallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCall(R.layout.act_call_outgoing, getIntent().getStringExtra("display_name"), R.string.call_status_calling);
    }

    @Override
    void onCallState(CallState state) {
        if (state == CallState.CONNECTED || state == CallState.STREAMS_RUNNING) {
            statusView.setText(R.string.call_status_connected);
        } else if (state == CallState.HANG_UP || state == CallState.CALL_END || state == CallState.CALL_FAILED) {
            finish();
        }
    }
}
