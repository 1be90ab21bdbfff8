/*
 * Android screen that edits a door-access device's network settings and server address, and sends
 * each change through the device SDK. onCreate reads the device MAC from the intent, looks the
 * device up for the saved username and converts it to an SDK device; only then does initViews wire
 * the controls and load values saved earlier for that username. Each submit validates the fields,
 * saves them through UserDao on a separate thread and calls the SDK with a Bundle of named
 * parameters. Both submits share the operating flag, so only one SDK request can be pending at a
 * time.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.DeviceConverter;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 门禁配置IP
 */
public class ConfigDeviceIP extends BaseActivity {

    private RadioGroup ipTypeGroup;
    private RadioButton staticIpRadio;
    private EditText ipAddressEdit;
    private EditText subnetMaskEdit;
    private EditText gatewayEdit;
    private EditText dnsEdit;
    private Button setIpButton;
    private EditText serverIpEdit;
    private EditText serverPortEdit;
    private Button setServerButton;
    private ImageView backImage;

    /**
     * True from just before an SDK call until its response, or its immediate failure, is handled;
     * both submit methods return early with a toast while it is set.
     */
    private boolean operating;
    private DeviceSdkClient device;
    private String deviceSn = null;
    private String deviceMac = null;
    /**
     * Mirrors the radio group: true sends the static address fields, false sends only the DHCP
     * flag. It is changed only by the checked-change listener.
     */
    private boolean staticIpEnabled = true;
    String username;
    /**
     * Created inside loadSavedConfig, which initViews calls, so the submit methods depend on
     * initViews having run first.
     */
    private UserDao deviceStore; // userDao

    /**
     * Any argument other than "black" falls back to the hint color, so "gray" dims the four
     * static-address fields to match their disabled state.
     */
    private void applyTextColor(String type) {
        int color = getResources().getColor(R.color.input_hintcolor);
        if (type.equals("black")) {
            color = getResources().getColor(R.color.main_textcolor);
        }
        ipAddressEdit.setTextColor(color);
        subnetMaskEdit.setTextColor(color);
        gatewayEdit.setTextColor(color);
        dnsEdit.setTextColor(color);
    }

    /**
     * Relies on username already being set by onCreate, because loadSavedConfig, called here,
     * reads and filters stored settings by that name.
     */
    private void initViews() {
        ipTypeGroup = (RadioGroup) findViewById(R.id.select_type_rg);
        staticIpRadio = (RadioButton) findViewById(R.id.static_ip);
        // The button is checked before the listener is attached below, so the listener does
        // not fire here. This matches the default staticIpEnabled = true, with the fields enabled.
        staticIpRadio.setChecked(true);
        ipAddressEdit = (EditText) findViewById(R.id.set_ip_address_edt);
        subnetMaskEdit = (EditText) findViewById(R.id.set_subnet_edt);
        gatewayEdit = (EditText) findViewById(R.id.set_gateway_edt);
        dnsEdit = (EditText) findViewById(R.id.set_dns_edt);
        setIpButton = (Button) findViewById(R.id.set_ip_btn);
        backImage = (ImageView) findViewById(R.id.config_device_ip_back_img);

        serverIpEdit = (EditText) findViewById(R.id.set_server_ip_edt);
        serverPortEdit = (EditText) findViewById(R.id.set_server_port_edt);
        setServerButton = (Button) findViewById(R.id.set_server_ip_btn);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 加载已存储的IP和服务器配置信息
        loadSavedConfig();

        // Toggling to the other option disables the four address fields and greys them; their text
        // is kept and sent again once static mode is chosen.
        ipTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.static_ip) {
                    staticIpEnabled = true;
                    ipAddressEdit.setEnabled(true);
                    subnetMaskEdit.setEnabled(true);
                    gatewayEdit.setEnabled(true);
                    dnsEdit.setEnabled(true);
                    applyTextColor("black");
                } else {
                    staticIpEnabled = false;
                    ipAddressEdit.setEnabled(false);
                    subnetMaskEdit.setEnabled(false);
                    gatewayEdit.setEnabled(false);
                    dnsEdit.setEnabled(false);
                    applyTextColor("gray");
                }
            }
        });

        setIpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitIpConfig();
            }
        });

        setServerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitServerConfig();
            }
        });
    }

    /**
     * 提交IP配置
     */
    private void submitIpConfig() {
        // The busy check comes first, so a second tap while a request is pending neither saves nor
        // sends anything.
        if (operating) {
            ToastUtils.showToast(ConfigDeviceIP.this, R.string.operationing);
            return;
        } else {
            // 存储IP配置信息
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The store write runs on its own thread and is not awaited, so it finishes
                    // independently of the SDK response and of the validation below.
                    deviceStore.saveStaticIpConfig(username, ipAddressEdit
                                    .getText().toString(), subnetMaskEdit.getText()
                                    .toString(), gatewayEdit.getText().toString(),
                            dnsEdit.getText().toString());
                }
            }).start();
            // 配置监听器
            SdkListeners.ResponseListener responseListener = new SdkListeners.ResponseListener() {

                @Override
                public void onResponse(final int ret, Bundle params) {
                    // The response is handled on the UI thread, the same thread the click handlers
                    // use to read operating, so the flag is cleared and the toast shown there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            operating = false;
                            if (ret == 0) {
                                ToastUtils.showToast(ConfigDeviceIP.this, R.string.activity_device_set_ip_success);
                            } else {
                                ToastUtils.showErrorCode(ret);
                            }
                        }
                    });
                }
            };
            Bundle parameterBundle = new Bundle();
            if (staticIpEnabled) { // 静态IP
                // Each field must be non-empty and pass isValidIp; for example a gateway of
                // "192.168.1" fails the length check in isValidIp (9 characters passes) but then
                // fails the pattern, and the method returns before operating is set.
                if (ipAddressEdit.getText().toString().length() <= 0
                        || subnetMaskEdit.getText().toString().length() <= 0
                        || gatewayEdit.getText().toString().length() <= 0
                        || dnsEdit.getText().toString().length() <= 0
                        || !isValidIp(ipAddressEdit.getText().toString())
                        || !isValidIp(subnetMaskEdit.getText().toString())
                        || !isValidIp(gatewayEdit.getText().toString())
                        || !isValidIp(dnsEdit.getText().toString())) {
                    ToastUtils.showToast(ConfigDeviceIP.this,
                            R.string.activity_device_param_error);
                    return;
                }
                // Parameters are passed under literal string keys; the static branch sends the
                // DHCP flag together with all four addresses.
                parameterBundle.putInt(
                        "com.intelligoo.sdk.ConstantsUtils.DHCP_ENABLE", 1);
                parameterBundle.putString(
                        "com.intelligoo.sdk.ConstantsUtils.STATIC_IP",
                        ipAddressEdit.getText().toString());
                parameterBundle.putString(
                        "com.intelligoo.sdk.ConstantsUtils.SUBNET_MASK", subnetMaskEdit
                                .getText().toString());
                parameterBundle.putString("com.intelligoo.sdk.ConstantsUtils.GATEWAY",
                        gatewayEdit.getText().toString());
                parameterBundle.putString(
                        "com.intelligoo.sdk.ConstantsUtils.DNS_SERVER", dnsEdit
                                .getText().toString());
            } else {
                // In DHCP mode only the flag is sent, so whatever is typed in the disabled address
                // fields is ignored by the request.
                parameterBundle.putInt("com.intelligoo.sdk.ConstantsUtils.DHCP_ENABLE", 0);
            }
            // operating is set just before the SDK call and cleared in the response callback, or
            // right after the call when it is refused. While it is true, both submit buttons show
            // "operationing" and send nothing.
            operating = true;
            int ret = DeviceSdkClient.configDeviceIp(ConfigDeviceIP.this,
                    device, parameterBundle, responseListener);
            // A nonzero value here is the immediate result of the call and is shown raw; no
            // listener call follows, so the flag is cleared here. Errors reported later come
            // through the listener and ToastUtils.showErrorCode.
            if (ret != 0) {
                operating = false;
                Toast.makeText(
                        ConfigDeviceIP.this.getApplicationContext(),
                        "RET：" + ret, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 提交服务器配置
     */
    private void submitServerConfig() {
        // Same busy check as the IP submit; the shared flag means an IP request in flight also
        // blocks a server request.
        if (operating) {
            ToastUtils.showToast(ConfigDeviceIP.this, R.string.operationing);
            return;
        } else {
            // 存储服务器配置信息
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Saves both texts for the current username on a background thread before the
                    // input is checked below.
                    deviceStore.saveServerConfig(username, serverIpEdit
                                    .getText().toString(),
                            serverPortEdit.getText().toString());
                }
            }).start();
            SdkListeners.ResponseListener responseListener = new SdkListeners.ResponseListener() {

                @Override
                public void onResponse(final int ret, Bundle result) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            operating = false;
                            if (ret == 0) {
                                ToastUtils.showToast(ConfigDeviceIP.this, R.string.activity_device_set_ip_success);
                            } else {
                                ToastUtils.showErrorCode(ret);
                            }
                        }
                    });
                }
            };
            Bundle parameterBundle = new Bundle();
            // The server address is only checked for emptiness and not passed through isValidIp;
            // the port must be a number from 1 to 65535.
            if (serverIpEdit.getText().toString().length() <= 0
                    || !serverPortEdit.getText().toString().matches("\\d{1,5}")
                    || Integer.parseInt(serverPortEdit.getText().toString()) < 1
                    || Integer.parseInt(serverPortEdit.getText().toString()) > 65535) {
                ToastUtils.showToast(ConfigDeviceIP.this,
                        R.string.activity_device_param_error);
                return;
            } else {
                // The earlier regex guarantees one to five digits, so these parseInt calls cannot
                // throw; "70000" passes the regex but is rejected by the 65535 bound.
                parameterBundle.putString(
                        "com.intelligoo.sdk.ConstantsUtils.SERVER_IP",
                        serverIpEdit.getText().toString());
                parameterBundle.putInt(
                        "com.intelligoo.sdk.ConstantsUtils.SERVER_PORT",
                        Integer.parseInt(serverPortEdit.getText().toString()));
                operating = true;
                // Same contract as configDeviceIp: zero means the result arrives later through the
                // listener, nonzero is shown at once.
                int ret = DeviceSdkClient.configServer(ConfigDeviceIP.this,
                        device, parameterBundle, responseListener);
                if (ret != 0) {
                    operating = false;
                    Toast.makeText(ConfigDeviceIP.this.getApplicationContext(),
                            "RET：" + ret, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 加载已保存的配置信息
     */
    private void loadSavedConfig() {
        // 1. 初始化DAO
        deviceStore = new UserDao(BaseApplication.getInstance());
        // 2. 加载IP配置信息
        Map<String, String> staticIpInfo = deviceStore.getStaticIpConfig(username);
        // The map is used only when it holds a static_ip entry; each field is filled only when its
        // stored text is non-empty, so an empty value leaves the layout hint visible.
        if (staticIpInfo != null && staticIpInfo.containsKey("static_ip")) {
            if (staticIpInfo.get("static_ip").length() > 0) {
                ipAddressEdit.setText(staticIpInfo.get("static_ip"));
            }
            if (staticIpInfo.get("subnet_mask").length() != 0) {
                subnetMaskEdit.setText(staticIpInfo.get("subnet_mask"));
            }
            if (staticIpInfo.get("gateway").length() != 0) {
                gatewayEdit.setText(staticIpInfo.get("gateway"));
            }
            if (staticIpInfo.get("dns").length() != 0) {
                dnsEdit.setText(staticIpInfo.get("dns"));
            }
        }

        // 3. 加载服务器配置信息
        Map<String, String> serverInfo = deviceStore.getServerConfig(username);
        // Both server keys must be present before either field is filled.
        if (serverInfo != null && serverInfo.containsKey("device_server_ip") && serverInfo.containsKey("device_server_port")) {
            if (serverInfo.get("device_server_ip").length() > 0) {
                serverIpEdit.setText(serverInfo.get("device_server_ip"));
            }
            if (serverInfo.get("device_server_port").length() > 0) {
                serverPortEdit.setText(serverInfo.get("device_server_port"));
            }
        }
    }

    /**
     * 检查输入的IP地址合法性
     */
    public boolean isValidIp(String str) {
        boolean isValid = false;
        if (str.length() < 7 || str.length() > 15 || "".equals(str)) {
            return false;
        }
        // The first octet must be 1 to 255 with no leading zero; the other three allow 0 to 255,
        // also without leading zeros.
        String regRule = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pattern = Pattern.compile(regRule);
        Matcher matcher = pattern.matcher(str);
        isValid = matcher.find();
        if (isValid) {  // 如果符合IP地址格式
            String[] parts = str.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            try {
                for (String value : parts) {
                    if (Integer.parseInt(value) < 0 || Integer.parseInt(value) > 255) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any parse failure on a part counts as invalid instead of propagating.
                return false;
            }
        }
        return isValid;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_device_ip);
        // 获取设备SN
        deviceSn = getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        // The MAC, not the SN, is what the device lookup below uses.
        deviceMac = getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC");
        AccessDeviceDao mDeviceDao = new AccessDeviceDao(BaseApplication.getInstance());
        // Stored settings and devices are kept per user, so this name scopes both the device
        // lookup and the saved configuration.
        username = PrefUtil.getStringPref("username");
        AccessDevBean deviceDom = mDeviceDao.findDeviceByMac(username, deviceMac);
        // An unknown device ends the screen before initViews, so no listeners are attached and
        // device stays null.
        if (deviceDom == null) {
            ToastUtils.showToast(ConfigDeviceIP.this, R.string.device_not_exist);
            finish();
            return;
        }
        // The converted SDK object is what both configDeviceIp and configServer receive.
        device = DeviceConverter.toSdkDevice(deviceDom);
        // 初始化视图
        initViews();
    }
}
