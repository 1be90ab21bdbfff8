/*
 * Lists the regular files in the app-specific external "firmware" folder, sorted, and shows their
 * names. A tap forwards the SN and MAC this screen received, plus the chosen file's absolute path,
 * to DeviceActivity, then closes this screen. A missing folder or an empty one leaves the list
 * empty and shows a message that names the folder.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.upgradeutil.DeviceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the firmware file for a device's upgrade (from Act_DeviceSetting, with SN and MAC): the
 * files in the app's external "firmware" folder, by name. The chosen one opens DeviceActivity with
 * the same SN and MAC and its path as "FileName".
 */
public class FirmwareFile extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_file);

        findViewById(R.id.ib_activity_scan_add).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ib_frag_title)).setText(R.string.lay_firmware_upgrade);
        findViewById(R.id.ib_frag_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getExternalFilesDir may return null when external storage is unavailable. Then found
        // stays null and no files are listed.
        File folder = getExternalFilesDir("firmware");
        File[] found = folder == null ? null : folder.listFiles();
        final List<File> files = new ArrayList<>();
        if (found != null) {
            // Arrays.sort orders File objects by pathname. Since every entry here shares one
            // folder, that is order by name.
            Arrays.sort(found);
            for (File file : found) {
                // Subfolders are skipped, so only plain files can be chosen.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        if (files.isEmpty()) {
            TextView none = (TextView) findViewById(R.id.tv_firmware_none);
            none.setText(getString(R.string.firmware_file_none) + folder);
            none.setVisibility(View.VISIBLE);
        }
        // names follows the order of files, so a clicked position indexes files directly.
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = (ListView) findViewById(R.id.firmware_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FirmwareFile.this, DeviceActivity.class);
                intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN",
                        getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN"));
                intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC",
                        getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC"));
                intent.putExtra("FileName", files.get(position).getAbsolutePath());
                startActivity(intent);
                // Closing the chooser means backing out of DeviceActivity does not return to it.
                finish();
            }
        });
    }
}
