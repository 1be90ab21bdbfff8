package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.view.View;

import com.veltebex.topkeeper.R;
import com.veltebex.vphone.api.VphoneFacade;
import com.veltebex.vphone.config.CallState;

/**
 * A door's video call coming in. The SIP service opens it when a call rings, and Act_Main does while one rings.
 * Shows the door's stored name and its video; answer, open the door, hang up (DmCallActivity). Closes on hang-up
 * and when the call ends.
 */
public class DmCallIncomingActivity extends DmCallActivity {

    private View answerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCall(R.layout.act_call_incoming, VphoneFacade.getRemoteDisplayName(this), R.string.call_status_incoming);
        answerButton = findViewById(R.id.call_answer);
        answerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.call_answer) {
            VphoneFacade.acceptCall();
        } else {
            super.onClick(v);
        }
    }

    @Override
    void onCallState(CallState state) {
        if (state == CallState.CONNECTED || state == CallState.STREAMS_RUNNING) {
            statusView.setText(R.string.call_status_connected);
            answerButton.setVisibility(View.GONE);
        } else if (state == CallState.HANG_UP || state == CallState.CALL_END) {
            finish();
        }
    }
}
