package com.veltebex.topkeeper.util;

import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cards the server holds for a device, to be written to it in a batch.
 */
public class CardApi {

    /**
     * POST commandsUrl {"client_id","resource":"card","operation":"GET","data":{"dev_sn","cmd"}}, cmd "add" or "del";
     * the reply {"ret":0,"data":{"last_time","card_list":[...]}} (no data when no list is waiting) goes to the callback.
     */
    public static void fetchCardList(String devSn, String cmd, StringCallback callback) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("dev_sn", devSn);
        data.put("cmd", cmd);
        JSONObject request = new JSONObject();
        request.put("client_id", BaseApplication.getInstance().getClientId());
        request.put("resource", "card");
        request.put("operation", "GET");
        request.put("data", data);
        ApiClient.postToUrl(ApiUrls.commandsUrl, request.toString(), callback);
    }
}
