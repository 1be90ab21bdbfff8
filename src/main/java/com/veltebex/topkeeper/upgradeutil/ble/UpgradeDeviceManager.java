package com.veltebex.topkeeper.upgradeutil.ble;

import com.veltebex.topkeeper.upgradeutil.DeviceActivity;

/**
 * The upgrade manager of DeviceActivity: found services go to its initMainScreen, and status
 * messages are shown as toasts besides being reported.
 */
public class UpgradeDeviceManager extends UpgradeManager {

    private final DeviceActivity activity;

    public UpgradeDeviceManager(DeviceActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onServicesReady() {
        activity.initMainScreen();
    }

    @Override
    protected void onStatus(String message) {
        super.onStatus(message);
        activity.showToast(message);
    }
}
