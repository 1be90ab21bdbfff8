/*
 * Key management menu: two buttons open the send-key or delete-key screen, each passing on the
 * intent this screen was started with.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;

public class Act_ManageKey extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private ImageButton addButton;
    private Button sendKeyButton;
    private Button deleteKeyButton;

    /**
     * Looks up the header and both buttons, shows the back button, and hides the header's add
     * button.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_frag_back_img);
        titleText = (TextView) findViewById(R.id.ib_frag_title);
        addButton = (ImageButton) findViewById(R.id.ib_activity_scan_add);
        sendKeyButton = (Button) findViewById(R.id.bt_send_key);
        deleteKeyButton = (Button) findViewById(R.id.bt_delete_key);

        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.activity_device_manager_key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager_key);

        initViews();

        // Listeners are attached only when a launching intent exists. That intent object is
        // reused: setClass changes only its target, so every extra the caller supplied reaches the
        // next screen unchanged.
        Intent intent = getIntent();
        if (intent != null) {
            sendKeyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons retarget the same intent object, so each tap sets the class
                    // again before starting it.
                    intent.setClass(Act_ManageKey.this, Act_SendKey.class);
                    startActivity(intent);
                }
            });

            deleteKeyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(Act_ManageKey.this, Act_DeleteKey.class);
                    startActivity(intent);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
