/*
 * Receives the two actions the push clients start it with and hands each on. A token intent is
 * passed with its brand to CallManager for registration with the server; a message intent has its
 * JSON payload parsed into a VideoDevice, which starts the call screen through CurrentCall. Any
 * other action is ignored.
 */
package com.veltebex.vphone.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.veltebex.vphone.api.CallManager;
import com.veltebex.vphone.api.CurrentCall;
import com.veltebex.vphone.model.DataResponse;
import com.veltebex.vphone.model.VideoDevice;
import com.veltebex.vphone.util.LogUtil;

/**
 * Handed to TopPush as the service that the push clients start:
 * <ul>
 * <li>ACTION_TOKEN with extras "brand" (the push client) and "token": the device token, registered with the
 * server through CallManager.registerPushToken;</li>
 * <li>ACTION_MESSAGE with extra "payload": a door's push, {"data":{"dev_sn","room_id","room_code","dev_name",
 * "capture_image"}}, handed to CurrentCall.startCall (preview and remote opening).</li>
 * </ul>
 */
public class PushIntentService extends IntentService {

    /**
     * These action and extra names are the contract with the push clients that start this service.
     */
    public static final String ACTION_TOKEN = "com.veltebex.vphone.push.TOKEN";
    public static final String ACTION_MESSAGE = "com.veltebex.vphone.push.MESSAGE";
    public static final String EXTRA_BRAND = "brand";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_PAYLOAD = "payload";

    private static final String TAG = "DMPushIntentService";

    /** VideoDevice.bitmap is filled from capture_image later, never from the push. */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Any field declared as Bitmap is neither read nor written by Gson, so the image stays
            // empty until it is loaded from capture_image.
            return f.getDeclaredClass() == Bitmap.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No class is skipped as a whole; only the Bitmap fields above are.
            return false;
        }
    }).create();

    public PushIntentService() {
        // IntentService uses this name for its worker thread.
        super("PushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_TOKEN.equals(intent.getAction())) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            // A missing or empty token is not registered; the brand is passed on as it came, even
            // if absent.
            if (token != null && token.length() > 0) {
                CallManager.getInstance().registerPushToken(intent.getStringExtra(EXTRA_BRAND), token);
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            VideoDevice device = parseDevice(intent.getStringExtra(EXTRA_PAYLOAD));
            if (device != null) {
                CurrentCall.startCall(device);
            }
        }
    }

    private static VideoDevice parseDevice(String payload) {
        if (payload == null) {
            return null;
        }
        try {
            // The TypeToken carries the generic type DataResponse<VideoDevice> to Gson, which a
            // plain class literal cannot.
            DataResponse<VideoDevice> response =
                    gson.fromJson(payload, new TypeToken<DataResponse<VideoDevice>>() {}.getType());
            // A payload without a data object or without dev_sn is logged and gives no call.
            if (response == null || response.data == null || response.data.devSn == null) {
                LogUtil.error(TAG, "push without a device: " + payload);
                return null;
            }
            return response.data;
        } catch (JsonParseException e) {
            LogUtil.error(TAG, "bad push payload: " + payload);
            return null;
        }
    }
}
