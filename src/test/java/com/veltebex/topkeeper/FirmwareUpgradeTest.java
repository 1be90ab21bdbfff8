/*
 * Checks the firmware upgrade screen against a simulated Bluetooth lock whose GATT service
 * Robolectric's shadows provide. firmware writes a numbered byte image into the folder the file
 * list reads. bleDevice makes the remote device offer the upgrade service when connected.
 * upgradeScreen or the settings path opens DeviceActivity, and connect then finishes the
 * handshake. Each test checks toasts, progress, the last written packet or the broadcasts for one
 * outcome: a full send, refused writes, a lost or unreachable device, or an empty folder.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.intelligoo.sdk.SimulatedDevices;
import com.veltebex.topkeeper.activity.device_manager.Act_DeviceSetting;
import com.veltebex.topkeeper.activity.device_manager.FirmwareFile;
import com.veltebex.topkeeper.upgradeutil.DeviceActivity;
import com.veltebex.topkeeper.upgradeutil.ble.GattManager;
import com.veltebex.topkeeper.upgradeutil.util.UpgradeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Issue 7 job 7: the firmware upgrade over GATT. Robolectric's Bluetooth shadows are the device: the
 * test gives it the upgrade service and lets it connect (notifyConnection); it confirms every write.
 */
public class FirmwareUpgradeTest extends AppTest {

    private static final String SN = "U0001";
    private static final String SN_EXTRA = "com.intelligoo.app.domain.DeviceDom.DEVICE_SN";
    private static final String MAC_EXTRA = "com.intelligoo.app.domain.DeviceDom.DEVICE_MAC";

    /** A firmware file of this many bytes (0, 1, 2, …) in the folder FirmwareFile lists. */
    private byte[] firmware(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast wraps past 127, so the bytes repeat every 256. Any 240-byte packet still
            // differs from its neighbours, so a slice taken from the wrong offset fails
            // assertArrayEquals.
            bytes[i] = (byte) i;
        }
        // The file goes under the app's external "firmware" folder, the same path upgradeScreen
        // passes on and firmwareFileNamesAnEmptyFolder prints.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir("firmware"), name))) {
            out.write(bytes);
        }
        return bytes;
    }

    /** The device at this MAC offers the upgrade service; its write characteristic has these properties. */
    private BluetoothDevice bleDevice(String mac, int writeProperties) {
        // The write and notify characteristics use UpgradeUtils' UUIDs, so they are the ones the
        // upgrade code looks up.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UpgradeUtils.UUID_WRITE, writeProperties,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UpgradeUtils.UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // The interceptor runs when a GATT connection is opened. It adds the service to that
        // connection, so service discovery finds it.
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
        return device;
    }

    private DeviceActivity upgradeScreen(String mac, String file) {
        Intent intent = new Intent(app, DeviceActivity.class).putExtra(SN_EXTRA, SN).putExtra(MAC_EXTRA, mac)
                .putExtra("FileName", new File(app.getExternalFilesDir("firmware"), file).getPath());
        return Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
    }

    /** Taps connect and lets the device accept the connection; returns it. */
    private BluetoothGatt connect(DeviceActivity screen, BluetoothDevice device) {
        click(screen, R.id.connectToDeviceButton);
        // Connecting is asynchronous. The wait holds until GattManager holds the very connection
        // the shadow device recorded, so notifyConnection reaches the object the app listens on.
        waitFor("the GATT connection", () -> !shadowOf(device).getBluetoothGatts().isEmpty()
                && GattManager.getGatt() == shadowOf(device).getBluetoothGatts().get(0));
        BluetoothGatt gatt = GattManager.getGatt();
        // Without this call the shadow never reports the connection and the screen never shows
        // upgrade_connect_success.
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    private static String text(DeviceActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsUpgradeSendsTheChosenFirmwareInPackets() throws Exception {
        String mac = "C0:FF:EE:00:01:01";
        bleKey("ann", SN, mac, 2, 1, "3FF");
        // The simulated lock reports version 105, which the upgrade tips must end with.
        SimulatedDevices.get(SN).version = 105;
        byte[] image = firmware("door-v2.bin", 1000);
        BluetoothDevice device = bleDevice(mac, BluetoothGattCharacteristic.PROPERTY_WRITE);

        Intent intent = new Intent(app, Act_DeviceSetting.class).putExtra(SN_EXTRA, SN).putExtra(MAC_EXTRA, mac);
        click(Robolectric.buildActivity(Act_DeviceSetting.class, intent).setup().get(), R.id.ll_upgrade);
        FirmwareFile files = startedActivity(FirmwareFile.class);
        ListView list = files.findViewById(R.id.firmware_list);
        assertEquals("door-v2.bin", list.getAdapter().getItem(0));
        // Picking the first row opens DeviceActivity for that file.
        shadowOf(list).performItemClick(0);
        DeviceActivity screen = startedActivity(DeviceActivity.class);
        waitFor("the device's version", () -> text(screen, R.id.upgrade_tips).endsWith(
                app.getString(R.string.upgrade_device_current_version) + "105"));
        assertTrue(text(screen, R.id.upgrade_tips).contains("door-v2.bin"));

        BluetoothGatt gatt = connect(screen, device);
        waitForToast(R.string.upgrade_connect_success);
        assertEquals(app.getString(R.string.please_touch_to_upgrade), text(screen, R.id.connect_progress_tips));
        click(screen, R.id.sendToDeviceButton);
        waitForToast(R.string.upgrade_success);

        // Worked numbers: 1000 bytes in 240-byte packets make four full packets (0–959) and a last
        // one of 40 bytes (960–999). That last packet is the latest write, and the sixth progress
        // broadcast follows the initial 0%.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());
        assertArrayEquals(Arrays.copyOfRange(image, 960, 1000), shadowOf(gatt).getLatestWrittenBytes());
        long progressReports = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ProgressUpdate".equals(i.getAction())).count();
        assertEquals("0% and one report per 240-byte packet", 1 + 5, progressReports);
    }

    /** A device that refuses the packets: each is tried again three times, then the upgrade fails. */
    @Test
    public void refusedPacketsFailTheUpgrade() throws Exception {
        String mac = "C0:FF:EE:00:01:02";
        bleKey("ann", SN, mac, 2, 1, "3FF");
        firmware("door-v3.bin", 300);
        // The write characteristic gets only the read property. This is how this test makes the
        // device refuse every packet.
        BluetoothDevice device = bleDevice(mac, BluetoothGattCharacteristic.PROPERTY_READ);
        DeviceActivity screen = upgradeScreen(mac, "door-v3.bin");

        // Sending before any connection only prompts the user to connect first.
        click(screen, R.id.sendToDeviceButton);
        waitForToast(R.string.upgrade_connect_tips);
        connect(screen, device);
        waitForToast(R.string.upgrade_connect_success);
        click(screen, R.id.sendToDeviceButton);
        waitForToast(R.string.upgrade_failed);
        // A failed upgrade leaves progress at 0, and the screen stays open and idle.
        assertEquals(0, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(screen.upgradeManager.isUpgrading() || screen.isFinishing());
    }

    /** A lost connection closes the screen and its connection; a device out of reach closes it at once. */
    @Test
    public void disconnectOrUnreachableDeviceClosesTheScreen() throws Exception {
        String mac = "C0:FF:EE:00:01:03";
        bleKey("ann", SN, mac, 2, 1, "3FF");
        firmware("door-v4.bin", 300);
        BluetoothDevice device = bleDevice(mac, BluetoothGattCharacteristic.PROPERTY_WRITE);
        DeviceActivity screen = upgradeScreen(mac, "door-v4.bin");
        BluetoothGatt gatt = connect(screen, device);
        waitForToast(R.string.upgrade_connect_success);

        shadowOf(gatt).notifyDisconnection(mac);
        // A disconnection finishes the screen and closes the GATT connection.
        waitFor("the screen closed", screen::isFinishing);
        assertTrue(shadowOf(gatt).isClosed());

        // With the lock out of range, a new screen toasts device_not_near and finishes without any
        // tap.
        SimulatedDevices.get(SN).inRange = false;
        DeviceActivity unreachable = upgradeScreen(mac, "door-v4.bin");
        waitForToast(R.string.device_not_near);
        assertTrue(unreachable.isFinishing());
    }

    @Test
    public void firmwareFileNamesAnEmptyFolder() {
        Intent intent = new Intent(app, FirmwareFile.class).putExtra(SN_EXTRA, SN);
        FirmwareFile files = Robolectric.buildActivity(FirmwareFile.class, intent).setup().get();
        // No firmware file is written in this test, so the label names the empty folder's path
        // after the none text and the adapter stays empty.
        assertEquals(app.getString(R.string.firmware_file_none) + app.getExternalFilesDir("firmware"),
                ((TextView) files.findViewById(R.id.tv_firmware_none)).getText().toString());
        assertEquals(0, ((ListView) files.findViewById(R.id.firmware_list)).getAdapter().getCount());
    }
}
