package com.veltebex.topkeeper.upgradeutil.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.upgradeutil.util.UpgradeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends a firmware image to a device over GATT. The screen connects (connect, then a
 * GattConnectTask), gives the found characteristics (characteristics, then prepare) and asks for
 * the upgrade with the broadcast "BluetoothGattUpdate" {step: 1} (handleIntent). The image then goes
 * to the UUID_WRITE characteristic in packets of the packet sender's size, each after the device
 * confirmed the one before (onCharacteristicWrite); a packet not confirmed within the timeout, or
 * refused, is sent again up to the retry count, then the upgrade fails. Progress goes out as the
 * broadcast "ProgressUpdate" {progess: percent}, the connection state as "ConnectionState" {state:
 * BluetoothProfile state, 0 disconnected}; a lost connection ends the upgrade. GATT callbacks are
 * handled on the main looper.
 */
public abstract class UpgradeManager {

    /** The screen asks for the upgrade. */
    public static final int STEP_UPGRADE = 1;
    public static final int STEP_SENDING = 2;
    /** Settings made, waiting for the request. */
    public static final int STEP_READY = 3;
    public static final int STEP_DONE = 4;
    public static final int STEP_FAILED = 5;

    /** Write mode: 2 writes without response, any other value with response. */
    public int mode;
    /** The device's upgrade characteristics, as the screen found them. */
    public List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PacketSender packetSender = new PacketSender();

    private BluetoothDevice device;
    private String fileName;
    private byte[] firmware;
    private BluetoothGattCharacteristic writeCharacteristic;
    private int step;
    private boolean connecting;
    private boolean upgrading;
    private int timeoutSeconds;
    private int retryCount;
    private int delayMs;
    private int offset;
    private int packetLength;
    private int retries;

    /** Splits the image into packets of packetSize bytes. */
    public static class PacketSender {
        private int packetSize = 20;

        public void setPacketSize(int packetSize) {
            this.packetSize = packetSize;
        }

        byte[] packet(byte[] data, int offset) {
            return Arrays.copyOfRange(data, offset, Math.min(data.length, offset + packetSize));
        }
    }

    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            sendPacket();
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            packetFailed();
        }
    };

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(gatt, status == BluetoothGatt.GATT_SUCCESS ? newState
                            : BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        onServicesReady();
                    } else {
                        onStatus(context.getString(R.string.upgrade_connect_fail));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          final int status) {
            if (!UpgradeUtils.UUID_WRITE.equals(characteristic.getUuid())) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    packetWritten(status);
                }
            });
        }
    };

    public UpgradeManager(Context context) {
        this.context = context;
    }

    /** The device's services were found: the screen reads its characteristics and calls prepare. */
    protected abstract void onServicesReady();

    /** A status for the user: the upgrade's end, its failure, a failed connection. */
    protected void onStatus(String message) {
        UpgradeUtils.notifyStatus(context, mode == 2 ? 101 : 100, message);
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFirmware(byte[] firmware) {
        this.firmware = firmware;
    }

    public void setWriteMode(int mode) {
        this.mode = mode;
    }

    public void setPacketSize(int size) {
        packetSender.setPacketSize(size);
    }

    /** Seconds to wait for the device to confirm a packet. */
    public void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    /** Milliseconds between a confirmation and the next packet. */
    public void setDelay(int ms) {
        delayMs = ms;
    }

    public PacketSender getPacketSender() {
        return packetSender;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    /** Starts a connection to this device: the GattConnectTask that follows reports to this manager. */
    public void connect(BluetoothDevice device) {
        this.device = device;
        connecting = true;
        GattManager.setCallback(callback);
    }

    /** Takes the write characteristic among the found ones and asks the device for its notifications. */
    public void prepare() {
        writeCharacteristic = null;
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            if (UpgradeUtils.UUID_WRITE.equals(characteristic.getUuid())) {
                writeCharacteristic = characteristic;
                break;
            }
        }
        BluetoothGatt gatt = GattManager.getGatt();
        if (gatt != null && GattManager.getNotifyCharacteristic() != null) {
            gatt.setCharacteristicNotification(GattManager.getNotifyCharacteristic(), true);
        }
    }

    /** The screen's "BluetoothGattUpdate" broadcast: step 1 starts the upgrade. */
    public void handleIntent(Intent intent) {
        if (intent.getIntExtra("step", 0) == STEP_UPGRADE && !upgrading) {
            startUpgrade();
        }
    }

    /** Ends the upgrade and closes the connection. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        upgrading = false;
        connecting = false;
        BluetoothGatt gatt = GattManager.getGatt();
        if (gatt != null) {
            gatt.close();
            GattManager.setGatt(null);
        }
        characteristics.clear();
        writeCharacteristic = null;
    }

    private void onConnectionState(BluetoothGatt gatt, int state) {
        connecting = false;
        Intent intent = new Intent("ConnectionState");
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            if (!gatt.discoverServices()) {
                onStatus(context.getString(R.string.upgrade_connect_fail));
            }
        } else if (state == BluetoothProfile.STATE_DISCONNECTED && upgrading) {
            fail();
        }
    }

    private void startUpgrade() {
        if (firmware == null || writeCharacteristic == null || GattManager.getGatt() == null) {
            fail();
            return;
        }
        Log.i("UpgradeManager", "sending " + fileName + ", " + firmware.length + " bytes");
        upgrading = true;
        offset = 0;
        retries = 0;
        setStep(STEP_SENDING);
        progress();
        sendPacket();
    }

    private void sendPacket() {
        BluetoothGatt gatt = GattManager.getGatt();
        if (!upgrading || gatt == null) {
            return;
        }
        byte[] packet = packetSender.packet(firmware, offset);
        packetLength = packet.length;
        writeCharacteristic.setWriteType(mode == 2 ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        writeCharacteristic.setValue(packet);
        handler.postDelayed(timeoutTask, timeoutSeconds * 1000L);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            handler.removeCallbacks(timeoutTask);
            packetFailed();
        }
    }

    private void packetWritten(int status) {
        handler.removeCallbacks(timeoutTask);
        if (!upgrading) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            packetFailed();
            return;
        }
        offset += packetLength;
        retries = 0;
        progress();
        if (offset >= firmware.length) {
            upgrading = false;
            setStep(STEP_DONE);
            onStatus(context.getString(R.string.upgrade_success));
        } else {
            handler.postDelayed(sendTask, delayMs);
        }
    }

    private void packetFailed() {
        if (!upgrading) {
            return;
        }
        if (retries < retryCount) {
            retries++;
            sendPacket();
        } else {
            fail();
        }
    }

    private void fail() {
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(sendTask);
        upgrading = false;
        setStep(STEP_FAILED);
        onStatus(context.getString(R.string.upgrade_failed));
    }

    private void progress() {
        Intent intent = new Intent("ProgressUpdate");
        intent.putExtra("progess", (int) (offset * 100L / firmware.length));
        context.sendBroadcast(intent);
    }
}
