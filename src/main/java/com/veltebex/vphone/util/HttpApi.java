/*
 * Static helpers that build a POST form for each door-call server endpoint and send it through
 * EasyHttpClient. Each method puts its arguments into a parameter map, logs the endpoint URL taken
 * from ConfigManager, and builds a Gson TypeToken for the expected response type. It then issues
 * the request with a 10000 ms timeout and hands the caller's listener to the builder to receive
 * the parsed response or failure. URLs are read from ConfigManager on every call, so a changed
 * configuration applies to the next request.
 */
package com.veltebex.vphone.util;

import com.veltebex.vphone.api.ConfigManager;
import com.veltebex.vphone.model.response.WhiteUserEntity;
import com.veltebex.vphone.model.response.BaseResponse;
import com.veltebex.vphone.model.response.ListResponse;
import com.veltebex.vphone.model.response.VoipAccountResponse;
import com.google.gson.reflect.TypeToken;
import com.thinmoo.httplib.EasyHttpClient;
import com.thinmoo.httplib.IHttpListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HttpApi {

    /**
     * 检验门禁呼叫服务是否上线
     */
    public static void checkAccount(String account, int accountType, IHttpListener<VoipAccountResponse> listener) {
        // Sends account and account_type, the latter as an int just as login and getWhitelist send
        // it, and expects a VoipAccountResponse.
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("account_type", accountType);

        LogUtil.info("DMHttpHelper", "url:" + ConfigManager.getInstance().getCallUrl());
        // The anonymous TypeToken subclass keeps the generic type at runtime. getWhitelist
        // relies on this so the list element type WhiteUserEntity survives.
        Type classType = new TypeToken<VoipAccountResponse>() {
        }.getType();

        // Nothing is returned or awaited here; the outcome reaches the caller only through the
        // listener.
        new EasyHttpClient.RequestBuilder<>(ConfigManager.getInstance().getCallUrl(), classType, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }

    /**
     * 同步登录
     */
    public static void login(String account, String password, int accountType, IHttpListener<VoipAccountResponse> listener) {
        // Sends account, password and account_type as form fields; the parsed VoipAccountResponse
        // goes to the listener.
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("account_type", accountType);

        LogUtil.info("DMHttpHelper", "url:" + ConfigManager.getInstance().getLoginUrl());
        Type classType = new TypeToken<VoipAccountResponse>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<>(ConfigManager.getInstance().getLoginUrl(), classType, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }

    /**
     * 上报事件
     */
    public static void reportDoorEvent(String appAccount, String devSn, String roomId, int eventType, IHttpListener<BaseResponse> listener) {
        // A null devSn or appAccount is sent as an empty string rather than left out, so both
        // field names always appear in the form.
        Map<String, Object> params = new HashMap<>();
        params.put("dev_sn", devSn != null ? devSn : "");
        params.put("app_account", appAccount != null ? appAccount : "");
        // roomId is sent as an int: "305" becomes 305, while null, "" or "12a" make parseInt throw
        // NumberFormatException and fall back to 0.
        try {
            params.put("room_id", Integer.parseInt(roomId));
        } catch (NumberFormatException e) {
            params.put("room_id", 0);
        }
        params.put("event_type", eventType);

        LogUtil.info("DMHttpHelper", "url:" + ConfigManager.getInstance().getEventUrl());
        Type classType = new TypeToken<BaseResponse>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<>(ConfigManager.getInstance().getEventUrl(), classType, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }

    /**
     * 注册推送信息
     *
     * @param brands  品牌
     */
    public static void registerPush(String account, String brands, String token, IHttpListener<ListResponse> listener) {
        // The "phone" field is fixed to "android"; account, brands and token are sent as given,
        // and the response is parsed as a ListResponse with no element type.
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("token", token);
        params.put("brands", brands);
        params.put("phone", "android");

        LogUtil.info("DMHttpHelper", "url:" + ConfigManager.getInstance().getLoginInfoUrl());
        Type classType = new TypeToken<ListResponse>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<>(ConfigManager.getInstance().getLoginInfoUrl(), classType, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }

    /**
     * 远程开门
     */
    public static void openDoor(String devSn, int delay, IHttpListener<BaseResponse> listener) {
        // devSn and delay go into the form unchanged; DMPreviewActivity calls this with a delay of
        // 5.
        Map<String, Object> params = new HashMap<>();
        params.put("dev_sn", devSn);
        params.put("delay", delay);

        LogUtil.info("DMHttpHelper", "url:" + ConfigManager.getInstance().getRemoteControlUrl());
        Type classType = new TypeToken<BaseResponse>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<>(ConfigManager.getInstance().getRemoteControlUrl(), classType, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }

    /**
     * 获取白名单
     */
    public static void getWhitelist(String account, String password, int accountType, IHttpListener<ListResponse<WhiteUserEntity>> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("account_type", accountType);

        LogUtil.info("DMHttpHelper", "url:" + ConfigManager.getInstance().getWhitelistUrl());
        Type classType = new TypeToken<ListResponse<WhiteUserEntity>>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<>(ConfigManager.getInstance().getWhitelistUrl(), classType, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }
}
