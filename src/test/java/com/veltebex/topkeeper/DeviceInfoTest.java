/*
 * Tests Act_Device_Info, the screen opened with devSn, devMac and devType extras. The tests check
 * the fields it shows for a BLE key and which management buttons it offers according to privilege,
 * functions and network support. They also check the intents it sends to the settings and IP
 * screens, and the shorter view it gives an intercom read from DeviceDao. Key records come either
 * from a server login or from bleKey. The last test checks AccessDeviceDao.updateNameAndDoor for
 * the username saved in prefs.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.activity.Act_AccessDevList;
import com.veltebex.topkeeper.activity.device_manager.Act_DeviceSetting;
import com.veltebex.topkeeper.activity.device_manager.Act_Device_Info;
import com.veltebex.topkeeper.activity.device_manager.ConfigDeviceIP;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import localserver.ServerData;

/** Issue 7 job 1: the device info screen and the management screens it opens. */
public class DeviceInfoTest extends AppTest {

    private static final String SN = "0011223344";
    private static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * The extra names under which the settings and IP screens receive the serial and MAC.
     */
    private static final String SN_EXTRA = "com.intelligoo.app.domain.DeviceDom.DEVICE_SN";
    private static final String MAC_EXTRA = "com.intelligoo.app.domain.DeviceDom.DEVICE_MAC";

    private static String text(Act_Device_Info info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private static boolean shown(Act_Device_Info info, int id) {
        return info.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Act_Device_Info as the key list's info icon opens it. */
    private Act_Device_Info info(AccessDevBean device) {
        Intent intent = new Intent(app, Act_Device_Info.class).putExtra("devSn", device.getDevSn())
                .putExtra("devMac", device.getDevMac()).putExtra("devType", device.getDevType());
        return Robolectric.buildActivity(Act_Device_Info.class, intent).setup().get();
    }

    @Test
    public void keyListInfoIconShowsTheDeviceAndOpensItsSettings() throws Exception {
        // A complete key record on the server, which the login downloads. The wait lasts until
        // AccessDeviceDao has the record.
        ServerData.User user = user("ann", "secret1");
        user.keys.add(new JSONObject().put("dev_sn", SN).put("dev_mac", MAC).put("dev_name", "Front gate")
                .put("dev_type", 2).put("privilege", 1).put("ekey", "key-" + SN).put("network_support", 1)
                .put("function", "3FF").put("start_date", "20240101080000").put("end_date", "20301231200000"));
        logIn("ann", "secret1");
        waitFor("the key download", () -> new AccessDeviceDao(app).findDevice("ann", SN) != null);

        Act_AccessDevList list = Robolectric.buildActivity(Act_AccessDevList.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // populateItems lays out the rows so that row 0 exists, and its info icon opens the info
        // screen.
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.frag_img_lock_info).performClick();
        Act_Device_Info info = startedActivity(Act_Device_Info.class);

        assertEquals("Front gate", text(info, R.id.tv_device_info_name));
        assertEquals(SN, text(info, R.id.tv_device_info_sn));
        assertEquals(MAC, text(info, R.id.tv_device_info_mac));
        assertEquals(app.getString(R.string.lock_type_2), text(info, R.id.tv_device_info_type));
        // The 14-digit start and end stamps are shown with slashes and colons and joined by " - ".
        assertEquals("2024/01/01 08:00:00 - 2030/12/31 20:00:00", text(info, R.id.tv_device_info_validity));
        assertEquals(app.getString(R.string.device_privilege_super_admin), text(info, R.id.tv_device_info_privilege));
        assertTrue(shown(info, R.id.bt_device_info_card) && shown(info, R.id.bt_device_info_ip));

        info.findViewById(R.id.bt_device_info_setting).performClick();
        // getNextStartedActivity takes intents in the order they were started, so the settings
        // intent is read before the IP tap.
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(Act_DeviceSetting.class.getName(), settings.getComponent().getClassName());
        assertEquals(SN, settings.getStringExtra(SN_EXTRA));
        assertEquals(MAC, settings.getStringExtra(MAC_EXTRA));
        info.findViewById(R.id.bt_device_info_ip).performClick();
        Intent ip = shadowOf(info).getNextStartedActivity();
        assertEquals(ConfigDeviceIP.class.getName(), ip.getComponent().getClassName());
        assertEquals(MAC, ip.getStringExtra(MAC_EXTRA));
    }

    @Test
    public void privilegeAndFunctionsDecideTheEntries() {
        // Privilege 4 is a plain user, and no management entries show. The validity reads as
        // forever for this key.
        AccessDevBean user = bleKey("ann", SN, MAC, 2, 4, "3FF");
        Act_Device_Info info = info(user);
        assertEquals(app.getString(R.string.device_privilege_user), text(info, R.id.tv_device_info_privilege));
        assertEquals(app.getString(R.string.device_limit_forever), text(info, R.id.tv_device_info_validity));
        assertFalse(shown(info, R.id.bt_device_info_setting) || shown(info, R.id.bt_device_info_key)
                || shown(info, R.id.bt_device_info_card) || shown(info, R.id.bt_device_info_ip));

        // An administrator of a device without card functions and without network.
        AccessDevBean admin = bleKey("ann", "0011223355", "C0:FF:EE:00:00:02", 2, 2, "40");
        admin.setNetWorkSupport(0);
        // Saving again stores the changed network flag, so the screen reads it.
        new AccessDeviceDao(app).saveDevice(admin);
        info = info(admin);
        assertEquals(app.getString(R.string.device_privilege_admin), text(info, R.id.tv_device_info_privilege));
        assertTrue(shown(info, R.id.bt_device_info_setting) && shown(info, R.id.bt_device_info_key));
        assertFalse(shown(info, R.id.bt_device_info_card) || shown(info, R.id.bt_device_info_ip));

        // The card-loss function alone also gives card management.
        info = info(bleKey("ann", "0011223366", "C0:FF:EE:00:00:03", 10, 2, "4"));
        assertTrue(shown(info, R.id.bt_device_info_card));
    }

    @Test
    public void intercomShowsNameSerialAndType() {
        // The intercom is stored through DeviceDao under ann, the username saved in prefs.
        PrefUtil.savePref("username", "ann", app);
        DevKeyBean intercom = new DevKeyBean();
        intercom.setDevSn("V500-1");
        intercom.setDevName("Lobby");
        intercom.setDevType(32);
        new DeviceDao(app).saveDevices("ann", Collections.singletonList(intercom));

        // What the intercom list's details button sends.
        Intent intent = new Intent(app, Act_Device_Info.class).putExtra("devSn", "V500-1").putExtra("devType", 32);
        Act_Device_Info info = Robolectric.buildActivity(Act_Device_Info.class, intent).setup().get();
        assertEquals("Lobby", text(info, R.id.tv_device_info_name));
        // Type 32 shows as "V500", and the MAC, privilege and settings rows are hidden.
        assertEquals("V500", text(info, R.id.tv_device_info_type));
        assertFalse(shown(info, R.id.ly_device_info_mac) || shown(info, R.id.ly_device_info_privilege)
                || shown(info, R.id.bt_device_info_setting));

        // An unknown serial finishes the screen and toasts device_not_exist.
        intent = new Intent(app, Act_Device_Info.class).putExtra("devSn", "unknown").putExtra("devType", 32);
        info = Robolectric.buildActivity(Act_Device_Info.class, intent).setup().get();
        assertTrue(info.isFinishing());
        waitFor("the toast", () -> app.getString(R.string.device_not_exist).equals(lastToast()));
    }

    @Test
    public void aNameAndDoorNumberAreKeptForTheUsersDevice() {
        PrefUtil.savePref("username", "ann", app);
        AccessDeviceDao devices = new AccessDeviceDao(app);
        // updateNameAndDoor takes no username, yet the row it creates is found under ann, the
        // username in prefs.
        devices.updateNameAndDoor(SN, "Front gate", 2); // no row for it yet
        AccessDevBean saved = devices.findDevice("ann", SN);
        // The null check turns a missing row into a failed assertion at the first check rather
        // than a NullPointerException.
        assertEquals("Front gate", saved == null ? null : saved.getDevName());
        assertEquals(2, saved.getDoorNo());

        // An empty name does not overwrite the stored one.
        devices.updateNameAndDoor(SN, "", 300); // nothing to change
        assertEquals("Front gate", devices.findDevice("ann", SN).getDevName());
    }
}
