/*
 * Tests ConfigDeviceIP, which sends a device's IP mode, static or DHCP, and its server address
 * over BLE. The checks read the SimulatedDevice fields dhcp, staticIp, dnsServer, serverIp and
 * serverPort. The settings are also stored per user through UserDao and filled back into the
 * fields when the screen opens again. Further tests cover refused input, a request the SDK refuses
 * with a code, a MAC with no stored device, a device out of range, and an older database whose
 * stored values must survive its upgrade.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.intelligoo.sdk.SimulatedDevice;
import com.intelligoo.sdk.SimulatedDevices;
import com.veltebex.topkeeper.activity.device_manager.Act_Device_Info;
import com.veltebex.topkeeper.activity.device_manager.ConfigDeviceIP;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceSystemInfoDao;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.model.AccessDevBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Issue 7 job 6: a device's IP (static or DHCP) and server, sent over BLE and kept per user. */
public class ConfigDeviceIpTest extends AppTest {

    private static final String SN = "0011223344";
    private static final String MAC = "C0:FF:EE:00:00:01";

    /**
     * Taking the MAC as an argument lets a test open the screen for a MAC that has no stored
     * device.
     */
    private ConfigDeviceIP open(String mac) {
        Intent intent = new Intent(app, ConfigDeviceIP.class)
                .putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", SN)
                .putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC", mac);
        return Robolectric.buildActivity(ConfigDeviceIP.class, intent).setup().get();
    }

    private static void typeIp(ConfigDeviceIP screen, String ip, String mask, String gateway, String dns) {
        type(screen, R.id.set_ip_address_edt, ip);
        type(screen, R.id.set_subnet_edt, mask);
        type(screen, R.id.set_gateway_edt, gateway);
        type(screen, R.id.set_dns_edt, dns);
    }

    private static String field(ConfigDeviceIP screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Taps the button and returns the text of the first toast shown after the tap. */
    private String toastOf(ConfigDeviceIP screen, int button) {
        // Resetting clears the toast count, so only toasts from this tap end the wait. The text
        // returned is lastToast.
        ShadowToast.reset();
        click(screen, button);
        waitFor("a toast", () -> ShadowToast.shownToastCount() > 0);
        return lastToast();
    }

    @Test
    public void staticIpAndServerFromDeviceInfoReachTheDeviceAndStay() {
        // Type 10, privilege 1 and functions "3FF" make the IP entry available on the info screen.
        bleKey("ann", SN, MAC, 10, 1, "3FF");
        Intent intent = new Intent(app, Act_Device_Info.class).putExtra("devSn", SN).putExtra("devMac", MAC).putExtra("devType", 10);
        Act_Device_Info info = Robolectric.buildActivity(Act_Device_Info.class, intent).setup().get();
        info.findViewById(R.id.bt_device_info_ip).performClick();
        ConfigDeviceIP screen = startedActivity(ConfigDeviceIP.class);

        // In static mode dhcp stays false, and the typed IP and DNS reach the device.
        typeIp(screen, "192.168.1.20", "255.255.255.0", "192.168.1.1", "8.8.8.8");
        click(screen, R.id.set_ip_btn);
        waitForToast(R.string.activity_device_set_ip_success);
        SimulatedDevice lock = SimulatedDevices.get(SN);
        assertFalse(lock.dhcp);
        assertEquals("192.168.1.20", lock.staticIp);
        assertEquals("8.8.8.8", lock.dnsServer);

        type(screen, R.id.set_server_ip_edt, "10.0.0.5");
        type(screen, R.id.set_server_port_edt, "8443");
        click(screen, R.id.set_server_ip_btn);
        // The device keeps the port as a number, so the typed "8443" arrives parsed.
        waitFor("the server setting", () -> lock.serverPort == 8443);
        assertEquals("10.0.0.5", lock.serverIp);

        // The settings are stored as strings under ann and come back in the fields of a freshly
        // opened screen.
        UserDao users = new UserDao(app);
        waitFor("the saved settings", () -> "8443".equals(users.getServerConfig("ann").get("device_server_port"))
                && "8.8.8.8".equals(users.getStaticIpConfig("ann").get("dns")));
        ConfigDeviceIP again = open(MAC);
        assertEquals("192.168.1.20", field(again, R.id.set_ip_address_edt));
        assertEquals("255.255.255.0", field(again, R.id.set_subnet_edt));
        assertEquals("10.0.0.5", field(again, R.id.set_server_ip_edt));
        assertEquals("8443", field(again, R.id.set_server_port_edt));
    }

    @Test
    public void invalidAddressesAreRefusedAndDhcpSendsNone() {
        bleKey("ann", SN, MAC, 10, 1, "3FF");
        SimulatedDevice lock = SimulatedDevices.get(SN);
        // dhcp starts false, so the true value at the end can only come from the DHCP request.
        lock.dhcp = false;
        ConfigDeviceIP screen = open(MAC);
        // A port beyond 65535, however long, is refused like the addresses below.
        type(screen, R.id.set_server_ip_edt, "10.0.0.5");
        // 70000 is above 65535. The 12-digit value is beyond the int range as well and must give
        // the same toast.
        for (String port : new String[]{"70000", "123456789012"}) {
            type(screen, R.id.set_server_port_edt, port);
            assertEquals(app.getString(R.string.activity_device_param_error), toastOf(screen, R.id.set_server_ip_btn));
        }
        // Each row breaks one rule: three octets, an octet of 256, five octets, an empty mask, and
        // a first octet of 0.
        String[][] invalid = {
                {"192.168.1", "255.255.255.0", "192.168.1.1", "8.8.8.8"},
                {"192.168.1.20", "255.255.255.0", "192.168.1.256", "8.8.8.8"},
                {"192.168.1.20.7", "255.255.255.0", "192.168.1.1", "8.8.8.8"},
                {"192.168.1.20", "", "192.168.1.1", "8.8.8.8"},
                {"0.1.2.3", "255.255.255.0", "192.168.1.1", "8.8.8.8"}};
        for (String[] ip : invalid) {
            typeIp(screen, ip[0], ip[1], ip[2], ip[3]);
            click(screen, R.id.set_ip_btn);
            waitForToast(R.string.activity_device_param_error);
        }
        // An empty port with a valid server IP is refused as well, and none of the refused
        // attempts changed the device.
        type(screen, R.id.set_server_port_edt, "");
        type(screen, R.id.set_server_ip_edt, "10.0.0.5");
        click(screen, R.id.set_server_ip_btn);
        idle();
        assertNull(lock.staticIp);
        assertNull(lock.serverIp);
        assertFalse(lock.dhcp);

        // DHCP disables the address fields and sends no address.
        RadioGroup types = screen.findViewById(R.id.select_type_rg);
        // Child 1 of the radio group is the DHCP choice.
        types.getChildAt(1).performClick();
        assertFalse(screen.findViewById(R.id.set_ip_address_edt).isEnabled());
        click(screen, R.id.set_ip_btn);
        waitForToast(R.string.activity_device_set_ip_success);
        assertTrue(lock.dhcp);
        assertNull(lock.staticIp);
    }

    /** A request the SDK refuses at once (a key without eKey) shows its code and leaves both buttons free. */
    @Test
    public void refusedRequestsLeaveBothButtonsFree() {
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 1, "3FF");
        // The key is saved again with an empty eKey, so the screen reads the changed key when it
        // opens.
        device.setEKey("");
        new AccessDeviceDao(app).saveDevice(device);
        ConfigDeviceIP screen = open(MAC);
        typeIp(screen, "192.168.1.20", "255.255.255.0", "192.168.1.1", "8.8.8.8");
        type(screen, R.id.set_server_ip_edt, "10.0.0.5");
        type(screen, R.id.set_server_port_edt, "8443");
        // set_ip_btn is tapped again after set_server_ip_btn, so a refusal must not leave either
        // button blocked for the next tap.
        for (int button : new int[]{R.id.set_ip_btn, R.id.set_server_ip_btn, R.id.set_ip_btn}) {
            assertEquals("RET\uFF1A-4", toastOf(screen, button));
        }
    }

    @Test
    public void unknownOrUnreachableDevice() {
        bleKey("ann", SN, MAC, 10, 1, "3FF");
        // A MAC with no stored device finishes the screen during setup and toasts
        // device_not_exist.
        ConfigDeviceIP screen = open("C0:FF:EE:00:00:99");
        assertTrue(screen.isFinishing());
        waitForToast(R.string.device_not_exist);

        // Out of range, the not-near toast shows and the device gets no address.
        SimulatedDevices.get(SN).inRange = false;
        screen = open(MAC);
        typeIp(screen, "192.168.1.20", "255.255.255.0", "192.168.1.1", "8.8.8.8");
        click(screen, R.id.set_ip_btn);
        waitForToast(R.string.device_not_near);
        assertNull(SimulatedDevices.get(SN).staticIp);
    }

    @Test
    public void anUpdateFromAnOlderVersionKeepsTheStoredIpAndDeviceInfo() {
        // The database of a version-12 install, with the IP settings and a device's system info saved.
        SQLiteDatabase old = app.openOrCreateDatabase("edoormaster.db", 0, null);
        // The tables are created with the older column sets, so opening them from the app must
        // keep their rows.
        old.execSQL("create table user_info( client_id TEXT, username TEXT, nickname TEXT, password TEXT, identity TEXT, MD5 INTEGER, shake_open INTEGER, shake_open_bg_mode INTEGER, shake_open_progress INTEGER, auto_open INTEGER, auto_open_progress INTEGER, enable_auto_open_space INTEGER, auto_open_space_time INTEGER, server_ip TEXT, server_port TEXT, wifi_name TEXT, wifi_pswd TEXT, token_pwd TEXT, pin TEXT, auto_upload_event TEXT, static_ip TEXT, subnet_mask TEXT, gateway TEXT, dns TEXT, device_server_ip TEXT, device_server_port TEXT, image_path TEXT, cardno TEXT );");
        old.execSQL("create table device_system_info( username TEXT, dev_mac TEXT, wiegand INTEGER, open_delay INTEGER, reg_card_num INTEGER, reg_phone_num INTEGER, control_way INTEGER, max_container INTEGER, device_door_no INTEGER, device_mifare_section INTEGER, device_section_key TEXT, device_type INTEGER, version INTEGER );");
        old.execSQL("insert into user_info(username, static_ip, dns, device_server_port) values ('ann', '192.168.1.20', '8.8.8.8', '8443')");
        old.execSQL("insert into device_system_info(username, dev_mac, device_door_no, device_type) values ('ann', ?, 2, 10)",
                new Object[]{MAC});
        // setVersion(12) marks the file as older, so the app's database code sees an older version
        // when it opens it.
        old.setVersion(12);
        old.close();

        // Both tables keep their data: ann's IP and server settings, and the door number 2 of the
        // device row.
        UserDao users = new UserDao(app);
        assertEquals("192.168.1.20", users.getStaticIpConfig("ann").get("static_ip"));
        assertEquals("8443", users.getServerConfig("ann").get("device_server_port"));
        assertEquals(2, new DeviceSystemInfoDao(app).query("ann", MAC).getDevDoorNo());
    }
}
