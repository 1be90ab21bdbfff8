/*
 * Looks up the device by "devSn" under the saved username in one of two tables, chosen by whether
 * a "devMac" extra is present. It fills the info rows, or closes with a toast when the chosen
 * lookup finds nothing. For BLE devices, showAccessDevice reveals and wires the management
 * buttons. onClick maps each button to a target screen and passes the SN and MAC under the shared
 * DeviceDom keys. Only the settings screen is started for a result, so that a deletion there also
 * closes this screen.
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
import com.veltebex.topkeeper.constants.FeatureKeys;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;

import java.util.Map;

/**
 * One device of the current user, named by the "devSn" extra. With a "devMac" extra (the key list)
 * it is a BLE device: name, serial, MAC, type, validity and privilege are shown, and the management
 * screens its privilege and functions allow open with the SN and MAC extras they read. Without one
 * (the intercom list) it is an intercom: name, serial and type only.
 */
public class Act_Device_Info extends BaseActivity implements View.OnClickListener {

    /**
     * This request code lets onActivityResult tell the settings screen's reply apart from others.
     */
    private static final int REQUEST_SETTING = 1;

    /**
     * Set only on the BLE path. onClick reads its SN and MAC for every screen it launches.
     */
    private AccessDevBean device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        TextView titleText = (TextView) findViewById(R.id.ib_frag_title);
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_frag_back_img);
        findViewById(R.id.ib_activity_scan_add).setVisibility(View.INVISIBLE);
        titleText.setText(R.string.device_info_title);
        backButton.setOnClickListener(this);

        String username = PrefUtil.getStringPref("username");
        String devSn = getIntent().getStringExtra("devSn");
        // Only the presence of "devMac" is tested. Its value is never read here; the MAC shown
        // comes from the stored record.
        if (getIntent().hasExtra("devMac")) {
            device = new AccessDeviceDao(getApplicationContext()).findDevice(username, devSn);
            if (device != null) {
                showAccessDevice();
                // Returning here skips the not-found toast below.
                return;
            }
        } else {
            DevKeyBean intercom = new DeviceDao(getApplicationContext()).findDevice(username, devSn);
            if (intercom != null) {
                setText(R.id.tv_device_info_name, intercom.getDevName());
                setText(R.id.tv_device_info_sn, intercom.getDevSn());
                setText(R.id.tv_device_info_type, getString(intercom.getDeviceTypeStringRes()));
                // Returning here skips the not-found toast, just as on the BLE path.
                return;
            }
        }
        // Reached only when the chosen lookup returned null.
        ToastUtils.showToast(this, R.string.device_not_exist);
        finish();
    }

    private void showAccessDevice() {
        setText(R.id.tv_device_info_name, device.getDevName());
        setText(R.id.tv_device_info_sn, device.getDevSn());
        setText(R.id.tv_device_info_mac, device.getDevMac());
        // The name array is indexed from type 1, so type 3 reads typeNames[2]. Type 0, a negative
        // type or one past the array's length shows unknown_device instead of throwing.
        int[] typeNames = DeviceTypeUtil.getDeviceTypeNames();
        int type = device.getDevType();
        setText(R.id.tv_device_info_type,
                getString(type >= 1 && type <= typeNames.length ? typeNames[type - 1] : R.string.unknown_device));
        String validity = device.getEffectiveDate();
        // An empty effective date is shown as no time limit.
        setText(R.id.tv_device_info_validity, validity.isEmpty() ? getString(R.string.device_limit_forever) : validity);
        // Privilege 1 reads as super admin, 2 as admin, and any other value as a plain user.
        int privilege = device.getPrivilege();
        setText(R.id.tv_device_info_privilege, getString(privilege == 1 ? R.string.device_privilege_super_admin
                : privilege == 2 ? R.string.device_privilege_admin : R.string.device_privilege_user));
        findViewById(R.id.ly_device_info_mac).setVisibility(View.VISIBLE);
        findViewById(R.id.ly_device_info_validity).setVisibility(View.VISIBLE);
        findViewById(R.id.ly_device_info_privilege).setVisibility(View.VISIBLE);

        // Only administrators (privilege 1 or 2) manage a device; cards also need a card function
        // and the IP settings a networked device.
        if (privilege == 1 || privilege == 2) {
            // parseFunctionMap turns the stored function string into a map. Only the presence of
            // the card keys is tested, never their values.
            Map<String, String> functions = AccessDevBean.parseFunctionMap(device.getFunction());
            showButton(R.id.bt_device_info_setting);
            showButton(R.id.bt_device_info_key);
            if (functions.containsKey(FeatureKeys.cardManageKey) || functions.containsKey(FeatureKeys.cardLossKey)) {
                showButton(R.id.bt_device_info_card);
            }
            if (device.getNetWorkSupport() == 1) {
                showButton(R.id.bt_device_info_ip);
            }
        }
    }

    /**
     * Assumes the id names a TextView in this layout.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * A button becomes both visible and clickable in one step. Buttons never passed here get no
     * listener.
     */
    private void showButton(int id) {
        Button button = (Button) findViewById(id);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    /**
     * The management buttons share one switch. The default branch covers the back button, the only
     * other view with this listener.
     */
    @Override
    public void onClick(View v) {
        Class<?> target;
        switch (v.getId()) {
            case R.id.bt_device_info_setting:
                target = Act_DeviceSetting.class;
                break;
            case R.id.bt_device_info_key:
                target = Act_ManageKey.class;
                break;
            case R.id.bt_device_info_card:
                target = Act_CardManage.class;
                break;
            case R.id.bt_device_info_ip:
                target = ConfigDeviceIP.class;
                break;
            default:
                finish();
                return;
        }
        Intent intent = new Intent(this, target);
        intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", device.getDevSn());
        intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC", device.getDevMac());
        // Only Act_DeviceSetting is awaited, so its result code can close this screen too.
        if (target == Act_DeviceSetting.class) {
            startActivityForResult(intent, REQUEST_SETTING);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Act_DeviceSetting answers 2 when the device's data was deleted.
        if (requestCode == REQUEST_SETTING && resultCode == 2) {
            finish();
        }
    }
}
