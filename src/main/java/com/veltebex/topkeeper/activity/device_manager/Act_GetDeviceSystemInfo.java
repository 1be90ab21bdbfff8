/*
 * Shows a device's system settings: Wiegand, open delay, registered card and phone counts, control
 * mode, user capacity and version, plus door number, Mifare section, section key and type when the
 * device reports them. On create it loads the device record and the last saved reading for this
 * user and MAC, and populateDeviceInfo finds the views and shows that reading. Tapping the read
 * button asks the SDK for a new reading; the callback moves to the UI thread, and showSystemInfo
 * fills the same views and saves the reading for next time. The Bluetooth LE service is bound in
 * onStart and unbound in onStop.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceSystemInfoDao;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.SystemInfo;
import com.veltebex.topkeeper.util.DeviceConverter;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.intelligoo.sdk.BluetoothLeService;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;

public class Act_GetDeviceSystemInfo extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private ImageButton addButton;
    private Button getSystemButton;
    private LinearLayout systemInfoLayout;
    private LinearLayout wiegandLayout;
    private LinearLayout openDelayLayout;
    private LinearLayout cardsNumbersLayout;
    private LinearLayout phoneNumbersLayout;
    private LinearLayout userContainerLayout;
    private LinearLayout deviceButtonLayout;
    private LinearLayout idButtonLayout;
    private LinearLayout mifareButtonLayout;
    private LinearLayout sectionKeyButtonLayout;
    private LinearLayout typeButtonLayout;


    private TextView gettingSystemText;
    private TextView wiegandText;
    private TextView openDelayText;
    private TextView cardsNumbersText;
    private TextView phoneNumbersText;
    private TextView maxUserContainerText;
    private TextView deviceButtonText;
    private TextView versionText;
    private TextView idText;
    private TextView sectionDeviceText;
    private TextView sectionKeyText;
    private TextView deviceTypeText;
    /**
     * Set when the bound service connects and initializes. It is cleared on disconnect or when
     * initialization fails.
     */
    private BluetoothLeService bluetoothService;
    /**
     * On connect, the binder is cast to the SDK's local binder to reach the service. If initialize
     * returns false, the reference is dropped and the field stays null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            BluetoothLeService.LocalBinder leBinder = (BluetoothLeService.LocalBinder) service;
            bluetoothService = leBinder.getService(Act_GetDeviceSystemInfo.this);
            LogUtil.verbose("mLeService onServiceConnected mService= " + bluetoothService);
            if (!bluetoothService.initialize()) {
                LogUtil.error("mLeService Unable to initialize Bluetooth");
                bluetoothService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothService = null;
        }
    };

    /**
     * Record for the serial passed in. showSystemInfo reads its privilege, and the read button is
     * wired only when the record was found.
     */
    private AccessDevBean device;

    /**
     * Copies the SDK result bundle into a SystemInfo keyed by username and MAC, shows it, and
     * saves it through the DAO. The extended fields are read only when the bundle holds the
     * temporary device key.
     */
    private void showSystemInfo(Bundle result, String devicemac) {
        DeviceSystemInfoDao deviceSystemInfoDao = new DeviceSystemInfoDao(getApplicationContext());

        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setUsername(PrefUtil.getStringPref("username"));
        systemInfo.setDevMac(devicemac);
        systemInfo.setWiegand(result.getInt("com.intelligoo.sdk.ConstantsUtils.WIEGAND"));
        // Masking keeps the low 8 bits, so the value shows as 0 to 255; for example, -1 becomes
        // 255 and 300 becomes 44.
        int openDelay = result.getInt("com.intelligoo.sdk.ConstantsUtils.OPEN_DELAY") & 255;
        systemInfo.setOpenDelay(openDelay);
        systemInfo.setRegCardNum(result.getInt("com.intelligoo.sdk.ConstantsUtils.REG_CARDS_NUMS"));
        systemInfo.setRegPhoneNum(result.getInt("com.intelligoo.sdk.ConstantsUtils.REG_PHONE_NUMS"));
        systemInfo.setControlWay(result.getInt("com.intelligoo.sdk.ConstantsUtils.CONTROL"));
        systemInfo.setMaxContainer(result.getInt("com.intelligoo.sdk.ConstantsUtils.MAX_CONTAINER"));
        systemInfo.setVersion(result.getInt("com.intelligoo.sdk.ConstantsUtils.DEV_VERSION"));
        // This key marks a reading that carries the extended fields. The cached path makes the
        // same choice from a non-null section key.
        if (result.containsKey("com.intelligoo.sdk.ConstantsUtils.TMP_DEV_KEY")) {
            typeButtonLayout.setVisibility(View.VISIBLE);
            systemInfo.setDevDoorNo(result.getInt("com.intelligoo.sdk.ConstantsUtils.DEVICE_DOOR_NO"));
            systemInfo.setDevMifare(result.getInt("com.intelligoo.sdk.ConstantsUtils.MIFARE_SECTION"));
            systemInfo.setDevSectionKey(result.getString("com.intelligoo.sdk.ConstantsUtils.TMP_DEV_KEY"));
            systemInfo.setDevType(result.getInt("com.intelligoo.sdk.ConstantsUtils.DEV_TYPE"));
            int[] deviceTypes = DeviceTypeUtil.getDeviceTypeNames();
            int mDevType = systemInfo.getDevType();
            // Type codes are 1-based positions in the name list. With a list of 5, type 5 shows
            // the fifth name, while 0 or 6 show the unknown-device text.
            if (mDevType == 0 || mDevType > deviceTypes.length) {
                deviceTypeText.setText(getResources().getString(R.string.unknown_device));
            } else {
                deviceTypeText.setText(deviceTypes[mDevType - 1]);
            }

            // Door number, Mifare section and section key appear only for privilege 1; other users
            // see only the type.
            if (device.getPrivilege() == 1) {
                idButtonLayout.setVisibility(View.VISIBLE);
                mifareButtonLayout.setVisibility(View.VISIBLE);
                sectionKeyButtonLayout.setVisibility(View.VISIBLE);
                idText.setText(Integer.toString(systemInfo.getDevDoorNo()));
                sectionDeviceText.setText(Integer.toString(systemInfo.getDevMifare()));
                sectionKeyText.setText(systemInfo.getDevSectionKey());
            }

        }
        // The Wiegand row joins a label string and the number into one text.
        wiegandText.setText(getResources().getString(R.string.activity_device_set_dev_Wiegand) + Integer.toString(systemInfo.getWiegand()));
        openDelayText.setText(Integer.toString(systemInfo.getOpenDelay()));
        cardsNumbersText.setText(Integer.toString(systemInfo.getRegCardNum()));
        // Control mode 1 shows the electric-button text; any other value shows the electric-lock
        // text.
        if (systemInfo.getControlWay() == 1) {
            deviceButtonText.setText(getResources().getString(R.string.activity_device_set_dev_electric_button));
        } else {
            deviceButtonText.setText(getResources().getString(R.string.activity_device_set_dev_electric_lock));
        }
        phoneNumbersText.setText(Integer.toString(systemInfo.getRegPhoneNum()));
        maxUserContainerText.setText(Integer.toString(systemInfo.getMaxContainer()));
        versionText.setText(Integer.toString(systemInfo.getVersion()));

        // Saving after display makes this reading the cached one that onCreate shows next time for
        // this user and MAC.
        deviceSystemInfoDao.save(systemInfo);
    }

    /**
     * Finds every view, chooses rows by device type, and fills them from the cached reading using
     * the same rules as showSystemInfo. It must run before the read button is wired, because
     * onCreate uses the views found here.
     */
    private void populateDeviceInfo(SystemInfo systemInfo, AccessDevBean accessDevBean) {

        titleText = (TextView) findViewById(R.id.ib_frag_title);
        backButton = (ImageButton) findViewById(R.id.ib_frag_back_img);
        addButton = (ImageButton) findViewById(R.id.ib_activity_scan_add);
        getSystemButton = (Button) findViewById(R.id.bt_device_get_system_info);
        systemInfoLayout = (LinearLayout) findViewById(R.id.ly_device_system_info);
        wiegandLayout = (LinearLayout) findViewById(R.id.ly_get_device_wiegand);
        openDelayLayout = (LinearLayout) findViewById(R.id.ly_get_device_open_delay);
        cardsNumbersLayout = (LinearLayout) findViewById(R.id.ly_get_device_cards_numbers);
        phoneNumbersLayout = (LinearLayout) findViewById(R.id.ly_get_device_phone_numbers);
        userContainerLayout = (LinearLayout) findViewById(R.id.ly_get_device_user_container);
        deviceButtonLayout = (LinearLayout) findViewById(R.id.ly_get_device_device_button);
        idButtonLayout = (LinearLayout) findViewById(R.id.ly_get_device_id_button);
        mifareButtonLayout = (LinearLayout) findViewById(R.id.ly_get_device_mifare_button);
        sectionKeyButtonLayout = (LinearLayout) findViewById(R.id.ly_get_device_section_key_button);
        typeButtonLayout = (LinearLayout) findViewById(R.id.ly_get_device_type_button);

        gettingSystemText = (TextView) findViewById(R.id.tv_device_getting_system);
        wiegandText = (TextView) findViewById(R.id.tv_device_get_system_wiegand);
        openDelayText = (TextView) findViewById(R.id.tv_device_get_system_open_delay);
        cardsNumbersText = (TextView) findViewById(R.id.tv_device_get_system_cards_numbers);
        phoneNumbersText = (TextView) findViewById(R.id.tv_device_get_system_phone_numbers);
        maxUserContainerText = (TextView) findViewById(R.id.tv_device_get_system_max_user_container);
        deviceButtonText = (TextView) findViewById(R.id.tv_device_get_system_device_button);
        versionText = (TextView) findViewById(R.id.tv_device_get_system_version);
        idText = (TextView) findViewById(R.id.tv_device_get_id_button);
        sectionDeviceText = (TextView) findViewById(R.id.tv_device_get_section_device_button);
        sectionKeyText = (TextView) findViewById(R.id.tv_device_get_section_key_button);
        deviceTypeText = (TextView) findViewById(R.id.tv_device_get_device_type_button);

        // Device types 1, 3 and 9 only show the Wiegand entry
        if (accessDevBean.getDevType() == 1
                || accessDevBean.getDevType() == 3
                || accessDevBean.getDevType() == 9) {
            wiegandLayout.setVisibility(View.VISIBLE);
        } else {
            // All other types show the delay, count, capacity and control rows instead of Wiegand.
            // Rows are only switched on here, never hidden.
            openDelayLayout.setVisibility(View.VISIBLE);
            cardsNumbersLayout.setVisibility(View.VISIBLE);
            phoneNumbersLayout.setVisibility(View.VISIBLE);
            userContainerLayout.setVisibility(View.VISIBLE);
            deviceButtonLayout.setVisibility(View.VISIBLE);

        }

        // With no saved reading, the whole info block stays hidden until a read succeeds.
        if (systemInfo == null) {
            systemInfoLayout.setVisibility(View.GONE);

        } else {
            wiegandText.setText(getResources().getString(R.string.activity_device_set_dev_Wiegand) + Integer.toString(systemInfo.getWiegand()));
            openDelayText.setText(Integer.toString(systemInfo.getOpenDelay()));
            cardsNumbersText.setText(Integer.toString(systemInfo.getRegCardNum()));
            if (systemInfo.getControlWay() == 1) {
                deviceButtonText.setText(getResources().getString(R.string.activity_device_set_dev_electric_button));
            } else {
                deviceButtonText.setText(getResources().getString(R.string.activity_device_set_dev_electric_lock));
            }
            phoneNumbersText.setText(Integer.toString(systemInfo.getRegPhoneNum()));
            maxUserContainerText.setText(Integer.toString(systemInfo.getMaxContainer()));
            versionText.setText(Integer.toString(systemInfo.getVersion()));
            systemInfoLayout.setVisibility(View.VISIBLE);
            // A saved reading exists, so the button gets the same label it has after a live read.
            getSystemButton.setText(getResources().getString(R.string.activity_device_get_system_info_touch_again));


            // A non-null section key plays the role that the bundle key check plays in
            // showSystemInfo, choosing whether type and extended rows are shown.
            if (systemInfo.getDevSectionKey() != null) {
                typeButtonLayout.setVisibility(View.VISIBLE);
                int[] deviceTypes = DeviceTypeUtil.getDeviceTypeNames();
                int mDevType = systemInfo.getDevType();
                if (mDevType == 0 || mDevType > deviceTypes.length) {
                    deviceTypeText.setText(getResources().getString(R.string.unknown_device));

                } else {
                    deviceTypeText.setText(deviceTypes[mDevType - 1]);

                }

                if (accessDevBean.getPrivilege() == 1) {
                    idButtonLayout.setVisibility(View.VISIBLE);
                    mifareButtonLayout.setVisibility(View.VISIBLE);
                    sectionKeyButtonLayout.setVisibility(View.VISIBLE);
                    idText.setText(Integer.toString(systemInfo.getDevDoorNo()));
                    sectionDeviceText.setText(Integer.toString(systemInfo.getDevMifare()));
                    sectionKeyText.setText(systemInfo.getDevSectionKey());
                }

            }

        }

        titleText.setText(getResources().getString(R.string.activity_device_get_system_info));
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.INVISIBLE);
    }


    /**
     * BIND_AUTO_CREATE creates the service if it is not running; serviceConnection then receives
     * the binder.
     */
    private void bindBluetoothService() {
        final Intent intent = new Intent(this, BluetoothLeService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_get_system_info);
        Intent intent = getIntent();
        SystemInfo systemInfo;
        Bundle extra = new Bundle();
        AccessDeviceDao deviceManagementDao = new AccessDeviceDao(getApplicationContext());


        String username = PrefUtil.getStringPref("username");
        String deviceSn = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        String devicemac = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC");

        device = deviceManagementDao.findDevice(username, deviceSn);
        if (device == null) {
            LogUtil.error("device == null");

        } else {
            String eKey = device.getEKey();
            DeviceSystemInfoDao deviceInfoDao = new DeviceSystemInfoDao(getApplicationContext());
            // The cached reading is keyed by username and the MAC extra, while the device record
            // is keyed by the serial extra.
            systemInfo = deviceInfoDao.query(username, devicemac);
            populateDeviceInfo(systemInfo, device);

            // Handles the SDK read result on the UI thread, because it touches views. Every result
            // hides the waiting text and relabels the button; only 0 shows and saves the reading,
            // and any other code is shown as an error.
            final SdkListeners.Callback listener = new SdkListeners.Callback() {
                @Override
                public void onResult(final int result, final Bundle extra) {

                    Act_GetDeviceSystemInfo.this.runOnUiThread(new Runnable() {
                        public void run() {
                            gettingSystemText.setVisibility(View.GONE);
                            getSystemButton.setText(getResources().getString(R.string.activity_device_get_system_info_touch_again));

                            if (result == 0) {
                                showSystemInfo(extra, devicemac);
                                systemInfoLayout.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtils.showErrorCode(result);
                            }
                        }
                    });

                }
            };


            // Each tap first clears the current user's records in UserDao, then converts the
            // device for the SDK and starts the read.
            getSystemButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.verbose("coming mBtGetSys");
                    String username = PrefUtil.getStringPref("username");
                    UserDao userDao = new UserDao(getApplicationContext());
                    userDao.clearByUser(username);
                    DeviceSdkClient deviceSdkClient = DeviceConverter.toSdkDevice(device);

                    int code = DeviceSdkClient.readSystemInfo(Act_GetDeviceSystemInfo.this, deviceSdkClient, listener);
                    // Zero means the read was accepted and the callback will follow, so the
                    // waiting text stays until it arrives. A nonzero code is shown at once and no
                    // waiting text appears.
                    if (code == 0) {

                        gettingSystemText.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showErrorCode(code);
                    }

                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        // Binding runs on every start and is undone in onStop, so the service is held only while
        // the screen is visible.
        bindBluetoothService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (serviceConnection != null) unbindService(serviceConnection);
        super.onStop();
    }

}
