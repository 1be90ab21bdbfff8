package com.veltebex.topkeeper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.intelligoo.sdk.BluetoothLeService;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.ScanCallback;
import com.intelligoo.sdk.SdkListeners;
import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.BackgroundTask;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.record.OpenRecordBuilder;
import com.veltebex.vphone.api.Listeners;
import com.veltebex.vphone.exception.SdkException;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's doors: downloads the BLE keys and video intercoms from the server, and opens the
 * nearest door over the BLE SDK. Call it on the main thread; every listener and broadcast comes on
 * the main looper.
 *
 * Server replies it reads:
 * - keys: POST ApiUrls.commandsUrl {"client_id","resource":"key","operation":"GET"} (no dev_sn: all
 *   of the user's keys) → {"ret":0,"data":[{"dev_sn","dev_mac","dev_name","dev_type","privilege",
 *   "open_type","verified","start_date","end_date","use_count","encryption","ekey",
 *   "network_support","enable","function","door_no","cardno"}, ...]}
 * - video intercoms: GET ApiUrls.connectionUrl?client_id= → {"ret":0,"data":{"dev_list":[
 *   {"community_code","dev_name","dev_sn","dev_type","dev_voip_account"}, ...]}} (items as in the
 *   login reply's dev_list; dev_type 0 is stored as 2).
 */
public class AccessController {

    public static final String VIDEO_DEVICE_CHANGED = "com.intelligoo.activity.TimerMsgReceiver.VIDEO_DEVICE_CHANGED_EXTRA";

    /**
     * An open asked for sooner than this after the previous one is refused with -112.
     */
    private static final long MIN_OPEN_INTERVAL_MS = 2000;

    /** Too frequent: refused without scanning. */
    public static final int RESULT_TOO_FREQUENT = -112;
    /** The user has no key for the doors in question. */
    private static final int RESULT_NO_KEY = -102;
    /** None of the user's doors was heard above the threshold. */
    private static final int RESULT_NOT_NEAR = -106;
    /** The open was dropped by disconnectDevices before the device answered. */
    private static final int RESULT_NO_REACTION = -105;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static WeakReference<Activity> activityRef;

    private static ArrayList<AccessDevBean> shakeOpenDevices;
    private static ArrayList<AccessDevBean> autoOpenDevices;

    private static long lastOpenTime = -MIN_OPEN_INTERVAL_MS;

    /**
     * The open in progress, or null; an answer for any other open is stale and dropped.
     */
    private static OpenRequest pending;

    private static class OpenRequest {
        final Listeners.ExceptionListener listener;
        AccessDevBean device;
        /** Near-open's passes: an outcome without a door tried is not toasted. */
        boolean quiet;

        OpenRequest(Listeners.ExceptionListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Remembers the screen that drives the doors and loads the user's shake and near-open choices.
     */
    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        refresh();
    }

    /**
     * Reloads which of the user's doors shaking and coming near open.
     */
    public static void refresh() {
        AccessDeviceDao dao = new AccessDeviceDao(context());
        String username = PrefUtil.getStringPref("username");
        shakeOpenDevices = dao.findShakeOpenDevices(username);
        autoOpenDevices = dao.findAutoOpenDevices(username);
    }

    /**
     * Downloads the user's BLE keys and stores them in access_dev_table.
     */
    public static void fetchDevices(Activity activity, String clientId) {
        JSONObject request = new JSONObject();
        try {
            request.put("client_id", clientId);
            request.put("resource", "key");
            request.put("operation", "GET");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ApiClient.postToUrl(ApiUrls.commandsUrl, request.toString(), new StringCallback() {
            @Override
            public void onResponse(String response) {
                final List<AccessDevBean> keys = new ArrayList<>();
                try {
                    JSONObject reply = new JSONObject(response);
                    JSONArray data = reply.optJSONArray("data");
                    if (reply.optInt("ret", -1) != 0 || data == null) {
                        LogUtil.error("key list not received: " + response);
                        return;
                    }
                    String username = PrefUtil.getStringPref("username");
                    for (int i = 0; i < data.length(); i++) {
                        keys.add(toAccessDevice(data.getJSONObject(i), username));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                new BackgroundTask<Void>() {
                    @Override
                    protected Void doInBackground() {
                        AccessDeviceDao dao = new AccessDeviceDao(context());
                        for (AccessDevBean key : keys) {
                            dao.saveDevice(key);
                        }
                        return null;
                    }

                    @Override
                    protected void onResult(Void result) {
                        refresh();
                    }
                }.execute();
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.error("key list failed: " + e);
            }
        });
    }

    private static AccessDevBean toAccessDevice(JSONObject item, String username) {
        AccessDevBean device = new AccessDevBean();
        device.setUsername(username);
        device.setDevSn(item.optString("dev_sn"));
        device.setDevMac(item.optString("dev_mac"));
        device.setDevName(item.optString("dev_name"));
        device.setDevType(item.optInt("dev_type", device.getDevType()));
        device.setPrivilege(item.optInt("privilege", device.getPrivilege()));
        device.setOpenType(item.optInt("open_type", device.getOpenType()));
        device.setVerified(item.optInt("verified", device.getVerified()));
        device.setStartDate(item.optString("start_date"));
        device.setEndDate(item.optString("end_date"));
        device.setUseCount(item.optInt("use_count", device.getUseCount()));
        device.setEncryption(item.optInt("encryption", device.getEncryption()));
        device.setEKey(item.optString("ekey"));
        device.setNetWorkSupport(item.optInt("network_support", device.getNetWorkSupport()));
        device.setEnable(item.optInt("enable", device.getEnable()));
        device.setFunction(item.optString("function"));
        device.setDoorNo(item.optInt("door_no", device.getDoorNo()));
        device.setCardNo(item.optString("cardno"));
        return device;
    }

    /**
     * Downloads the user's video intercoms, stores them in dev_list and then broadcasts
     * VIDEO_DEVICE_CHANGED; the broadcast also goes out when the download fails, so list screens
     * can stop their refresh spinners.
     */
    public static void requestDeviceList(Context context, String clientId) {
        ApiClient.fetchClient(new StringCallback() {
            @Override
            public void onResponse(String response) {
                final String username = PrefUtil.getStringPref("username");
                final List<String> devSns = new ArrayList<>();
                final List<DevKeyBean> devices = new ArrayList<>();
                try {
                    JSONObject reply = new JSONObject(response);
                    JSONObject data = reply.optJSONObject("data");
                    JSONArray list = data == null ? null : data.optJSONArray("dev_list");
                    if (reply.optInt("ret", -1) != 0 || list == null) {
                        LogUtil.error("video device list not received: " + response);
                        announceVideoDevices();
                        return;
                    }
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        DevKeyBean device = new DevKeyBean();
                        device.setUsername(username);
                        device.setCommunityCode(item.optString("community_code"));
                        device.setDevName(item.optString("dev_name"));
                        device.setDevSn(item.optString("dev_sn"));
                        int devType = item.optInt("dev_type");
                        device.setDevType(devType == 0 ? 2 : devType);
                        device.setDevVoipAccount(item.optString("dev_voip_account"));
                        devSns.add(device.getDevSn());
                        devices.add(device);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    announceVideoDevices();
                    return;
                }
                new BackgroundTask<Void>() {
                    @Override
                    protected Void doInBackground() {
                        saveDevices(username, devSns, devices);
                        return null;
                    }

                    @Override
                    protected void onResult(Void result) {
                        announceVideoDevices();
                    }
                }.execute();
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.error("video device list failed: " + e);
                announceVideoDevices();
            }
        }, clientId);
    }

    private static void announceVideoDevices() {
        BaseApplication.getAppContext().sendBroadcast(new Intent(VIDEO_DEVICE_CHANGED));
    }

    /**
     * Replaces the user's video intercoms in dev_list with these devices. devSns are their serials,
     * in the same order. Any thread.
     */
    public static void saveDevices(String username, List<String> devSns, List<DevKeyBean> devices) {
        new DeviceDao(BaseApplication.getAppContext()).saveDevices(username, devices);
    }

    /**
     * Opens the strongest of the user's doors heard above rssiThreshold: all of them for
     * OpenMode.NORMAL, only those chosen for shaking or coming near for SHAKEOPEN and AUTOOPEN. The
     * scan listens scanTime seconds (1000 or more counts as milliseconds, at least one second). The
     * outcome is toasted (for AUTOOPEN only once a door was tried, as its scans repeat), recorded as
 * an open record when a door was tried (pending records are then uploaded), and handed
     * to the listener: onException(0, null) when the door opened, else a code with an SdkException.
     * Returns -112 (listener called with -112) when asked again within MIN_OPEN_INTERVAL_MS or while
     * an open is still running, else 0.
     */
    public static int openDoor(int rssiThreshold, int scanTime, OpenMode mode, Listeners.ExceptionListener listener) {
        final OpenRequest request = start(listener);
        if (request == null) {
            return RESULT_TOO_FREQUENT;
        }
        request.quiet = mode == OpenMode.AUTOOPEN;
        List<AccessDevBean> candidates = devicesFor(mode);
        if (candidates == null || candidates.isEmpty()) {
            finish(request, RESULT_NO_KEY, R.string.without_authorize_device);
            return 0;
        }
        final Map<String, AccessDevBean> bySn = new HashMap<>();
        for (AccessDevBean device : candidates) {
            bySn.put(device.getDevSn(), device);
        }
        int seconds = scanTime >= 1000 ? scanTime / 1000 : Math.max(scanTime, 1);
        int ret = DeviceSdkClient.scan(context(), false, seconds, new ScanCallback() {
            @Override
            public void onDeviceList(ArrayList<String> devSns, ArrayList<Integer> rssis) {
                if (request != pending) {
                    return;
                }
                AccessDevBean best = null;
                int bestRssi = rssiThreshold;
                for (int i = 0; devSns != null && rssis != null && i < devSns.size() && i < rssis.size(); i++) {
                    AccessDevBean device = bySn.get(devSns.get(i));
                    if (device != null && rssis.get(i) > bestRssi) {
                        best = device;
                        bestRssi = rssis.get(i);
                    }
                }
                if (best == null) {
                    finish(request, RESULT_NOT_NEAR, R.string.no_device_scaned);
                } else {
                    open(request, best);
                }
            }
        });
        if (ret != 0) {
            finish(request, ret, 0);
        }
        return 0;
    }

    /**
     * Opens this door directly, without scanning; outcome, record, toast and -112 as for
     * openDoor(int, int, OpenMode, listener).
     */
    public static int openDoor(AccessDevBean device, Listeners.ExceptionListener listener) {
        OpenRequest request = start(listener);
        if (request == null) {
            return RESULT_TOO_FREQUENT;
        }
        open(request, device);
        return 0;
    }

    /**
     * The new open, or null (listener told -112) when it comes too soon or another one runs.
     */
    private static OpenRequest start(final Listeners.ExceptionListener listener) {
        long now = SystemClock.elapsedRealtime();
        if (pending != null || now - lastOpenTime < MIN_OPEN_INTERVAL_MS) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onException(RESULT_TOO_FREQUENT, new SdkException(RESULT_TOO_FREQUENT,
                                context().getString(R.string.scan_frequently)));
                    }
                }
            });
            return null;
        }
        lastOpenTime = now;
        pending = new OpenRequest(listener);
        return pending;
    }

    private static List<AccessDevBean> devicesFor(OpenMode mode) {
        String username = PrefUtil.getStringPref("username");
        AccessDeviceDao dao = new AccessDeviceDao(context());
        switch (mode) {
            case SHAKEOPEN:
                if (shakeOpenDevices == null) {
                    shakeOpenDevices = dao.findShakeOpenDevices(username);
                }
                return shakeOpenDevices;
            case AUTOOPEN:
                if (autoOpenDevices == null) {
                    autoOpenDevices = dao.findAutoOpenDevices(username);
                }
                return autoOpenDevices;
            default:
                return dao.findDevicesByUser(username);
        }
    }

    private static void open(final OpenRequest request, AccessDevBean device) {
        request.device = device;
        OpenRecordBuilder.buildRecord(device);
        int ret = DeviceSdkClient.open(context(), 0, DeviceConverter.toSdkDevice(device), null,
                new SdkListeners.OpenCallback() {
                    @Override
                    public void onResult(int result, Bundle data) {
                        finish(request, result, 0);
                    }
                });
        if (ret != 0) {
            finish(request, ret, 0);
        }
    }

    /**
     * Ends the open with this result: records it when a door was tried, toasts message (or the
     * result code's text when 0) and tells the listener. An open that already ended is left alone.
     */
    private static void finish(OpenRequest request, int result, int message) {
        if (request != pending) {
            return;
        }
        pending = null;
        try {
            if (request.device != null) {
                OpenRecordBuilder.uploadOpenRecord(result == 0);
            }
            if (request.quiet && request.device == null) {
                LogUtil.verbose("near open: no door tried, " + result);
            } else if (message != 0) {
                ToastUtils.showToast(context(), message);
            } else {
                ToastUtils.showErrorCode(result);
            }
        } finally {
            if (request.listener != null) {
                if (result == 0) {
                    request.listener.onException(0, null);
                } else {
                    String text = context().getString(message != 0 ? message : R.string.open_fail);
                    request.listener.onException(result, new SdkException(result, text));
                }
            }
        }
    }

    /**
     * Forgets the cached shake and near-open choices and the time of the last open.
     */
    public static void clearCache() {
        shakeOpenDevices = null;
        autoOpenDevices = null;
        lastOpenTime = -MIN_OPEN_INTERVAL_MS;
    }

    /**
     * Stops the BLE SDK's service (BluetoothLeService), which holds the device connections. The
     * shake- and near-open services keep running: the user switches them in their settings screens.
     */
    public static void stopServices() {
        Context context = context();
        context.stopService(new Intent(context, BluetoothLeService.class));
    }

    /**
     * Gives up the open in progress: its listener gets -105 now, and the device's late answer is
     * dropped.
     */
    public static void disconnectDevices() {
        if (pending != null) {
            finish(pending, RESULT_NO_REACTION, 0);
        }
    }

    /**
     * Drops the remembered screen; the application context serves until init is called again.
     */
    public static void releaseResources() {
        activityRef = null;
    }

    private static Context context() {
        Activity activity = activityRef == null ? null : activityRef.get();
        return activity != null ? activity : BaseApplication.getAppContext();
    }
}
