/*
 * Robolectric tests for the device settings screen and the screens it leads to, each checked
 * against the simulated lock that SimulatedDevices keeps under the key's serial number. Each test
 * first registers a key with the inherited bleKey helper. It opens a screen with an intent that
 * carries that serial and MAC, then clicks, types and confirms dialogs. Toasts show what the app
 * reported, and fields such as rebootCount, adminPassword, openDelay, cards and keys on the
 * simulated lock show what actually reached the device. The delete-all test replays activity
 * results by hand so the dialog, settings and info screens close in turn.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.intelligoo.sdk.SdkUser;
import com.intelligoo.sdk.SimulatedDevice;
import com.intelligoo.sdk.SimulatedDevices;
import com.veltebex.topkeeper.activity.device_manager.Act_DeviceSetting;
import com.veltebex.topkeeper.activity.device_manager.Act_Device_Info;
import com.veltebex.topkeeper.activity.device_manager.Act_ModifyDevicePwd;
import com.veltebex.topkeeper.activity.device_manager.Act_SetDevice;
import com.veltebex.topkeeper.activity.device_manager.DeviceAlertDialog;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 7 job 2: device settings, their confirmation dialog and the admin-password and lock screens. */
public class DeviceSettingTest extends AppTest {

    private static final String SN = "0011223344";
    private static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * The settings, password and lock screens read the device under these two extra keys; the info
     * screen uses the shorter "devSn" and "devMac" keys instead.
     */
    private static final String SN_EXTRA = "com.intelligoo.app.domain.DeviceDom.DEVICE_SN";
    private static final String MAC_EXTRA = "com.intelligoo.app.domain.DeviceDom.DEVICE_MAC";

    /**
     * Puts the bean's serial and MAC into the intent and runs the activity through setup, so its
     * views exist before the test clicks them.
     */
    private <T extends Activity> T open(Class<T> screen, AccessDevBean device) {
        Intent intent = new Intent(app, screen).putExtra(SN_EXTRA, device.getDevSn()).putExtra(MAC_EXTRA, device.getDevMac());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * isShown is true only when the view and every ancestor are visible, so an entry inside a
     * hidden group counts as hidden.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    @Test
    public void settingsFromDeviceInfoRebootTheDevice() {
        // modify_pwd, clear_data and lock_setting for the super admin of a type 10 device
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 1, "2C0");
        // The info screen also needs the device type, which the settings screen it opens depends
        // on for its entries.
        Intent intent = new Intent(app, Act_Device_Info.class).putExtra("devSn", SN).putExtra("devMac", MAC).putExtra("devType", 10);
        Act_Device_Info info = Robolectric.buildActivity(Act_Device_Info.class, intent).setup().get();
        info.findViewById(R.id.bt_device_info_setting).performClick();
        Act_DeviceSetting setting = startedActivity(Act_DeviceSetting.class);

        // With this key all five entries must be visible; the next test covers the combinations
        // that hide some of them.
        for (int id : new int[]{R.id.ly_device_modify_admin_password, R.id.ly_device_reset, R.id.ly_device_delete_all,
                R.id.ly_device_set_dev, R.id.ly_device_reboot}) {
            assertTrue(shown(setting, id));
        }
        click(setting, R.id.ly_device_reboot);
        // Reboot asks for confirmation first; only the positive button sends the command.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.device_reboot_success);
        // rebootCount counts only the reboots the simulated lock accepted.
        assertEquals(1, SimulatedDevices.get(SN).rebootCount);
        // The device answers with a failure code (not near): the failure is shown.
        SimulatedDevices.get(SN).inRange = false;
        click(setting, R.id.ly_device_reboot);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.device_reboot_failure);
        // The count stays at 1, so an out-of-range attempt is reported as a failure without a
        // reboot being recorded.
        assertEquals(1, SimulatedDevices.get(SN).rebootCount);

        click(setting, R.id.ly_device_modify_admin_password);
        // getNextStartedActivity takes the newest start off Robolectric's queue, so it is the
        // password screen and not the earlier one.
        assertEquals(Act_ModifyDevicePwd.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entriesFollowFunctionsAndPrivilege() {
        // An administrator (not super) of a device with every function: only the password entry.
        Act_DeviceSetting setting = open(Act_DeviceSetting.class, bleKey("ann", SN, MAC, 10, 2, "3FF"));
        assertTrue(shown(setting, R.id.ly_device_modify_admin_password));
        for (int id : new int[]{R.id.ly_device_reset, R.id.ly_device_delete_all, R.id.ly_device_set_dev, R.id.ly_device_reboot}) {
            assertFalse(shown(setting, id));
        }
        // A super admin of a type 2 device whose functions lack modify_pwd and lock_setting.
        setting = open(Act_DeviceSetting.class, bleKey("ann", "0011223355", "C0:FF:EE:00:00:02", 2, 1, "80"));
        assertFalse(shown(setting, R.id.ly_device_modify_admin_password));
        assertFalse(shown(setting, R.id.ly_device_set_dev) || shown(setting, R.id.ly_device_reboot));
        assertTrue(shown(setting, R.id.ly_device_reset) && shown(setting, R.id.ly_device_delete_all));
    }

    @Test
    public void deleteFingerprintsAndItsErrors() {
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 1, "3FF");
        SdkUser fingerprint = new SdkUser();
        fingerprint.id = "emp-1";
        // The fingerprint user is placed on the lock before the screen opens, so the empty map
        // afterwards shows that the delete reached it.
        SimulatedDevices.get(SN).users.put("emp-1", fingerprint);
        Act_DeviceSetting setting = open(Act_DeviceSetting.class, device);
        click(setting, R.id.ll_delete_fingerprint);
        waitForToast(R.string.delete_success);
        assertTrue(SimulatedDevices.get(SN).users.isEmpty());

        SimulatedDevices.get(SN).inRange = false;
        click(setting, R.id.ll_delete_fingerprint);
        // Now the same click fails because the lock is out of range, and the fingerprint map is
        // already empty.
        waitForToast(R.string.device_not_near);

        // A key without eKey is refused before anything is sent.
        device.setEKey("");
        // The screen is already open, so this refusal depends on the device record being read
        // again from the database when the entry is clicked.
        new AccessDeviceDao(app).saveDevice(device);
        click(setting, R.id.ll_delete_fingerprint);
        waitForToast(R.string.delete_send_key_failed);
    }

    @Test
    public void rebootRefusedShowsFailure() {
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 1, "3FF");
        device.setEKey("");
        new AccessDeviceDao(app).saveDevice(device);
        Act_DeviceSetting setting = open(Act_DeviceSetting.class, device);
        click(setting, R.id.ly_device_reboot);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.device_reboot_failure);
        // A count of 0 shows that nothing reached the lock, unlike the out-of-range case, which at
        // least tried to send.
        assertEquals(0, SimulatedDevices.get(SN).rebootCount);
    }

    @Test
    public void modifyAdminPasswordChecksBothEntriesAndTheOldPassword() {
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 1, "3FF");
        Act_ModifyDevicePwd screen = open(Act_ModifyDevicePwd.class, device);
        type(screen, R.id.et_new_pwd, "1234");
        type(screen, R.id.et_new_pwd2, "1243");
        // The old-password field is left empty and the two new entries differ, so the screen stops
        // on the mismatch toast before sending.
        click(screen, R.id.btn_commit_modify);
        waitForToast(R.string.macth_pwd);
        assertNull(SimulatedDevices.get(SN).adminPassword);

        // Only the second field is retyped; the first still holds "1234" from before, so both
        // entries now match.
        type(screen, R.id.et_new_pwd2, "1234");
        click(screen, R.id.btn_commit_modify);
        waitForToast(R.string.modify_pwd_success);
        assertEquals("1234", SimulatedDevices.get(SN).adminPassword);
        assertTrue(screen.isFinishing());

        // A fresh screen is needed because the successful change finished the previous one.
        screen = open(Act_ModifyDevicePwd.class, device);
        type(screen, R.id.et_old_pwd, "0000");
        type(screen, R.id.et_new_pwd, "5678");
        type(screen, R.id.et_new_pwd2, "5678");
        click(screen, R.id.btn_commit_modify);
        // The old password "0000" does not match the lock's "1234", so the lock answers with a
        // password error, keeps its password and the screen stays open.
        waitForToast(R.string.result_callback_error_passwd);
        assertEquals("1234", SimulatedDevices.get(SN).adminPassword);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void lockSettingsReachTheDevice() {
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 1, "3FF");
        Act_SetDevice screen = open(Act_SetDevice.class, device);
        // With no values filled in, the screen refuses at once with a parameter error.
        click(screen, R.id.bt_set_dev);
        waitForToast(R.string.activity_device_param_error);

        type(screen, R.id.et_set_dev_open_delay, "7");
        click(screen, R.id.rb_set_dev_wiegand_34);
        click(screen, R.id.rb_set_dev_electric_button);
        click(screen, R.id.bt_set_dev);
        waitForToast(R.string.operation_success);
        SimulatedDevice lock = SimulatedDevices.get(SN);
        assertEquals(34, lock.wiegand);
        assertEquals(7, lock.openDelay);
        // The electric-button radio maps to control 1 on the lock, the Wiegand 34 radio to format
        // 34, and the typed 7 to a 7-second delay.
        assertEquals(1, lock.control);

        // Beyond 255 seconds the device answers a format error and keeps its delay.
        type(screen, R.id.et_set_dev_open_delay, "300");
        click(screen, R.id.bt_set_dev);
        waitForToast(R.string.result_callback_error_format);
        // lock is the same object that SimulatedDevices keeps, so this reads the lock's current
        // delay, still 7.
        assertEquals(7, lock.openDelay);
    }

    @Test
    public void resetRestoresSettingsAndKeepsData() {
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 1, "3FF");
        SimulatedDevice lock = SimulatedDevices.get(SN);
        // Non-default values are set before the reset so the test can see which ones it restores
        // and which it keeps.
        lock.openDelay = 9;
        lock.adminPassword = "1234";
        lock.cards.add("12345678");
        Act_DeviceSetting setting = open(Act_DeviceSetting.class, device);
        click(setting, R.id.ly_device_reset);
        // Reset asks through the DeviceAlertDialog activity, not an AlertDialog, so the test takes
        // the started activity and checks its message.
        DeviceAlertDialog dialog = startedActivity(DeviceAlertDialog.class);
        assertEquals(app.getString(R.string.device_reset_ensure_alert),
                ((android.widget.TextView) dialog.findViewById(R.id.tv_device_alert_message)).getText().toString());
        click(dialog, R.id.bt_device_alert_ok);
        waitForToast(R.string.device_reset_success);
        // Reset takes the delay from 9 back to 3 and clears the admin password, but leaves the
        // stored card.
        assertEquals(3, lock.openDelay);
        assertNull(lock.adminPassword);
        assertTrue(lock.cards.contains("12345678"));
        assertTrue(dialog.isFinishing());
        // The dialog finishes with the canceled result even after a successful reset.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }

    @Test
    public void deleteAllClearsTheDeviceAndClosesSettingsAndInfo() {
        AccessDevBean device = bleKey("ann", SN, MAC, 10, 1, "3FF");
        SimulatedDevice lock = SimulatedDevices.get(SN);
        lock.cards.add("12345678");
        lock.keys.add("13800000000");
        Intent intent = new Intent(app, Act_Device_Info.class).putExtra("devSn", SN).putExtra("devMac", MAC).putExtra("devType", 10);
        Act_Device_Info info = Robolectric.buildActivity(Act_Device_Info.class, intent).setup().get();
        info.findViewById(R.id.bt_device_info_setting).performClick();
        // This time settings is started for a result, and its intent is kept so the result chain
        // can be delivered by hand below.
        Intent settingIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        Act_DeviceSetting setting = Robolectric.buildActivity(Act_DeviceSetting.class, settingIntent).setup().get();

        click(setting, R.id.ly_device_delete_all);
        // The same dialog intent is used for both dialog instances below, the cancelled one and
        // the confirmed one.
        Intent dialogIntent = shadowOf(setting).getNextStartedActivityForResult().intent;
        DeviceAlertDialog dialog = Robolectric.buildActivity(DeviceAlertDialog.class, dialogIntent).setup().get();
        // Cancel leaves the device as it is.
        click(dialog, R.id.bt_device_alert_cancel);
        assertTrue(dialog.isFinishing());
        // The cancelled dialog finishes without sending anything, so the card is still on the
        // lock.
        assertFalse(lock.cards.isEmpty());

        dialog = Robolectric.buildActivity(DeviceAlertDialog.class, dialogIntent).setup().get();
        click(dialog, R.id.bt_device_alert_ok);
        // The delete finishes in the background, so the test waits for the dialog to close before
        // checking the lock.
        waitFor("the dialog to close", dialog::isFinishing);
        assertTrue(lock.cards.isEmpty() && lock.keys.isEmpty());

        // Robolectric does not pass results between these activities by itself; feeding the
        // dialog's result to settings closes it, and feeding settings' result to the info screen
        // closes that too.
        shadowOf(setting).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), null);
        assertTrue(setting.isFinishing());
        shadowOf(info).receiveResult(settingIntent, shadowOf(setting).getResultCode(), null);
        assertTrue(info.isFinishing());
    }
}
