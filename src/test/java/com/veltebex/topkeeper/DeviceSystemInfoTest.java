/*
 * Tests for the screen that reads a device's system info over a BLE service bound before each
 * test. The screen shows the values, stores them through DeviceSystemInfoDao and shows the stored
 * values on the next visit before any read. The read helper clicks the read button and waits until
 * the progress text is gone. The tests also check which rows depend on the key's privilege and the
 * device type, and the error path when the lock is out of range.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.intelligoo.sdk.BluetoothLeService;
import com.intelligoo.sdk.SimulatedDevice;
import com.intelligoo.sdk.SimulatedDevices;
import com.veltebex.topkeeper.activity.device_manager.Act_DeviceSetting;
import com.veltebex.topkeeper.activity.device_manager.Act_GetDeviceSystemInfo;
import com.veltebex.topkeeper.database.DeviceSystemInfoDao;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.model.AccessDevBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 7 job 3: a device's system info, read over BLE, cached and shown. */
public class DeviceSystemInfoTest extends AppTest {

    private static final String SN = "0011223344";
    private static final String MAC = "C0:FF:EE:00:00:01";

    @Before
    public void bindableBleService() {
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(null));
    }

    /**
     * Uses the same serial and MAC extra keys as the settings screen.
     */
    private Act_GetDeviceSystemInfo open(AccessDevBean device) {
        Intent intent = new Intent(app, Act_GetDeviceSystemInfo.class)
                .putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", device.getDevSn())
                .putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC", device.getDevMac());
        return Robolectric.buildActivity(Act_GetDeviceSystemInfo.class, intent).setup().get();
    }

    private static String text(Act_GetDeviceSystemInfo screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Act_GetDeviceSystemInfo screen, int id) {
        return screen.findViewById(id).isShown();
    }

    /**
     * The progress text must appear at once on click; it turning GONE marks the end of the read.
     */
    private void read(Act_GetDeviceSystemInfo screen) {
        click(screen, R.id.bt_device_get_system_info);
        assertTrue(shown(screen, R.id.tv_device_getting_system));
        // Polls the visibility because the result arrives asynchronously.
        waitFor("the system info", () -> screen.findViewById(R.id.tv_device_getting_system).getVisibility() == View.GONE);
    }

    @Test
    public void readFromSettingsShowsStoresAndShowsAgainFromCache() {
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 2, "3FF");
        SimulatedDevice lock = SimulatedDevices.get(SN);
        lock.cards.add("12345678");
        lock.keys.add("13800000000");
        lock.keys.add("13900000000");
        lock.control = 1;
        lock.openDelay = 5;
        lock.version = 213;
        UserDao users = new UserDao(app);
        // Static IP settings are saved first so the test can check that storing the system info
        // leaves them in place.
        users.saveStaticIpConfig("ann", "192.168.1.20", "255.255.255.0", "192.168.1.1", "8.8.8.8");

        Intent intent = new Intent(app, Act_DeviceSetting.class)
                .putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", SN)
                .putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC", MAC);
        Act_DeviceSetting setting = Robolectric.buildActivity(Act_DeviceSetting.class, intent).setup().get();
        click(setting, R.id.ly_device_get_system_info);
        // The screen is reached through the settings entry rather than opened directly.
        Act_GetDeviceSystemInfo screen = startedActivity(Act_GetDeviceSystemInfo.class);
        read(screen);

        assertEquals("5", text(screen, R.id.tv_device_get_system_open_delay));
        // One card was added and two keys, so the counts read "1" and "2"; control 1 shows as the
        // electric button.
        assertEquals("1", text(screen, R.id.tv_device_get_system_cards_numbers));
        assertEquals("2", text(screen, R.id.tv_device_get_system_phone_numbers));
        assertEquals("1000", text(screen, R.id.tv_device_get_system_max_user_container));
        assertEquals(app.getString(R.string.activity_device_set_dev_electric_button),
                text(screen, R.id.tv_device_get_system_device_button));
        assertEquals("213", text(screen, R.id.tv_device_get_system_version));
        // The read is also stored per user and MAC, which is what the next visit shows first.
        assertEquals(213, new DeviceSystemInfoDao(app).query("ann", MAC).getVersion());
        // The read keeps the user's own row and the IP settings another screen shows.
        assertEquals("192.168.1.20", users.getStaticIpConfig("ann").get("static_ip"));

        // The device changes; the next visit shows the stored values first.
        lock.control = 0;
        lock.cards.clear();
        // The lock now differs from the stored values, yet the reopened screen shows the cached
        // ones without any read.
        Act_GetDeviceSystemInfo again = open(device);
        assertTrue(shown(again, R.id.ly_device_system_info));
        assertEquals("1", text(again, R.id.tv_device_get_system_cards_numbers));
        assertEquals("2", text(again, R.id.tv_device_get_system_phone_numbers));
        assertEquals("1000", text(again, R.id.tv_device_get_system_max_user_container));
        assertEquals(app.getString(R.string.activity_device_set_dev_electric_button),
                text(again, R.id.tv_device_get_system_device_button));
        // With stored values present, the read button's text changes to the read-again label.
        assertEquals(app.getString(R.string.activity_device_get_system_info_touch_again),
                text(again, R.id.bt_device_get_system_info));
        read(again);
        // A fresh read replaces the cached values: no cards now, and control 0 shows as the
        // electric lock.
        assertEquals("0", text(again, R.id.tv_device_get_system_cards_numbers));
        assertEquals(app.getString(R.string.activity_device_set_dev_electric_lock),
                text(again, R.id.tv_device_get_system_device_button));
    }

    @Test
    public void extendedFieldsOnlyForTheSuperAdmin() {
        AccessDevBean admin = bleKey("ann", SN, MAC, 10, 2, "3FF");
        SimulatedDevice lock = SimulatedDevices.get(SN);
        lock.sectionKey = "A1B2C3D4E5F6";
        lock.doorNo = 3;
        Act_GetDeviceSystemInfo screen = open(admin);
        read(screen);
        assertTrue(shown(screen, R.id.ly_get_device_type_button));
        assertEquals(app.getString(R.string.lock_type_10), text(screen, R.id.tv_device_get_device_type_button));
        // With the privilege value 2, the type row shows, but the section key and door id rows
        // stay hidden.
        assertFalse(shown(screen, R.id.ly_get_device_section_key_button) || shown(screen, R.id.ly_get_device_id_button));

        AccessDevBean superAdmin = bleKey("ann", SN, MAC, 10, 1, "3FF");
        // Set again after the new key is registered, so the test does not rely on the lock keeping
        // them across bleKey calls.
        SimulatedDevices.get(SN).sectionKey = "A1B2C3D4E5F6";
        SimulatedDevices.get(SN).doorNo = 3;
        screen = open(superAdmin);
        read(screen);
        // With privilege 1, the door number and section key come through as plain text.
        assertEquals("3", text(screen, R.id.tv_device_get_id_button));
        assertEquals("A1B2C3D4E5F6", text(screen, R.id.tv_device_get_section_key_button));
    }

    @Test
    public void wiegandOnlyTypesAndErrors() {
        // Type 1 devices show the Wiegand format only.
        AccessDevBean device = bleKey("ann", SN, MAC, 1, 2, "3FF");
        Act_GetDeviceSystemInfo screen = open(device);
        read(screen);
        // For type 1 the Wiegand row shows the label followed by 26, and the open-delay row stays
        // hidden.
        assertEquals(app.getString(R.string.activity_device_set_dev_Wiegand) + "26",
                text(screen, R.id.tv_device_get_system_wiegand));
        assertFalse(shown(screen, R.id.ly_get_device_open_delay));

        SimulatedDevices.get(SN).inRange = false;
        click(screen, R.id.bt_device_get_system_info);
        waitFor("the error", () -> app.getString(R.string.device_not_near).equals(lastToast()));
        // After the failed read, the progress text is hidden again, so the screen does not stay
        // stuck in its reading state.
        assertFalse(shown(screen, R.id.tv_device_getting_system));
    }
}
