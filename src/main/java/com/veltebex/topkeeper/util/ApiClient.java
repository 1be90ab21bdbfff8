/*
 * Wraps each backend call the app makes in a static method that builds one OkHttpUtils request and
 * hands the caller's Callback to execute, so every method returns nothing and results reach the
 * caller only through that callback. Reads use GET with a parameter map, and writes send a JSON
 * string as a POST or PUT body. Endpoint URLs come from ApiUrls, the access token and base URL
 * from VisitorConfig, and one stored client_id from PrefUtil. Several methods also send a language
 * code derived from the device locale. No fields are kept, so the methods can be called in any
 * order.
 */
package com.veltebex.topkeeper.util;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.veltebex.topkeeper.constants.ApiUrls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Unlike the other readers, it takes client_id from saved preferences rather than a parameter,
     * which yields an empty string if none was ever saved. app_type is always the fixed "1".
     */
    public static void fetchClientInfo(Callback callback) {
        OkHttpUtils.get()
                .url(ApiUrls.versionsUrl)
                .addParams("client_id", PrefUtil.getStringPref("client_id"))
                .addParams("app_type", "1")
                .addParams("access_token", VisitorConfig.getAccessToken())
                .build()
                .execute(callback);
    }

    /**
     * Sends only the given id, as client_id, in a GET to connectionUrl.
     */
    public static void fetchClient(Callback<?> callback, String client) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", client);

        OkHttpUtils.get()
                .url(ApiUrls.connectionUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * Reads one room's users with a GET to roomUserUrl, the same URL that updateRentalRoom posts
     * to.
     */
    public static void fetchRoomUsers(Callback<?> callback, String clientId, String roomId) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("room_id", roomId);

        OkHttpUtils.get()
                .url(ApiUrls.roomUserUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * Writes a room's employee list by POSTing to roomUserUrl. The write is named inside the body
     * as resource "rental_room" with operation "PUT", not by the HTTP method, giving
     * {"client_id":..,"resource":"rental_room","operation":"PUT","data":{"room_id":..,"emp_id_list":[..]}}.
     */
    public static void updateRentalRoom(Callback<?> callback, String clientId, String roomId, String[] empIds) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("client_id", clientId);
            requestBody.put("resource", "rental_room");
            requestBody.put("operation", "PUT");

            JSONObject data = new JSONObject();
            data.put("room_id", roomId);
            // wrap turns the String array into a JSON array, so {"a","b"} is sent as ["a","b"].
            data.put("emp_id_list", JSONObject.wrap(empIds));

            requestBody.put("data", data);

            OkHttpUtils.postString()
                    .url(ApiUrls.roomUserUrl)
                    .content(requestBody.toString())
                    .build()
                    .execute(callback);
        } catch (JSONException e) {
            // If building the body fails, the request is never sent and callback is never called,
            // so the caller gets no response at all.
            e.printStackTrace();
        }
    }

    /**
     * The ints are sent as decimal strings, e.g. time_type 2 and weekday 5 become "2" and "5".
     */
    public static void fetchTimeSlots(String client_id, int time_type, int weekday, Callback<?> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", client_id);
        params.put("time_type", String.valueOf(time_type));
        params.put("weekday", String.valueOf(weekday));

        OkHttpUtils.get()
                .url(ApiUrls.serverTimeUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * Builds the query string by hand instead of using params, e.g.
     * verifyCodeUrl?access_token=T&phone=P&type=1. type is the only thing that separates this
     * request from sendBindSmsCode.
     */
    public static void sendSmsCode(String phone, Callback<?> callback) {
        String url = ApiUrls.verifyCodeUrl;
        url = url + "?access_token=" + VisitorConfig.getAccessToken();
        url = url + "&phone=" + phone;
        url = url + "&type=1";

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(callback);
    }

    /**
     * Same request as sendSmsCode except for type=2.
     */
    public static void sendBindSmsCode(String phone, Callback<?> callback) {
        String url = ApiUrls.verifyCodeUrl;
        url = url + "?access_token=" + VisitorConfig.getAccessToken();
        url = url + "&phone=" + phone;
        url = url + "&type=2";

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(callback);
    }

    /**
     * Posts access_token, username and password to usersUrl, with the phone number going in the
     * username field; JsonUtil.toJson does the serialization.
     */
    public static void login(String phone, String password, Callback<?> callback) {
        HashMap params = new HashMap();
        params.put("access_token", VisitorConfig.getAccessToken());
        params.put("username", phone);
        params.put("password", password);
        String json = JsonUtil.toJson(params);

        OkHttpUtils.postString()
                .url(ApiUrls.usersUrl)
                .content(json)
                .build()
                .execute(callback);
    }

    //用户注册请求参数
    public static void register(String phone, String password, String nickName, String verify_num, Callback<?> callback) {
        // The verification code goes under the key verifynum, together with phone, password and
        // nickname, and the body is POSTed to usersByPhoneUrl.
        HashMap params = new HashMap();
        params.put("access_token", VisitorConfig.getAccessToken());
        params.put("phone", phone);
        params.put("password", password);
        params.put("nickname", nickName);
        params.put("verifynum", verify_num);

        String json = JsonUtil.toJson(params);
        OkHttpUtils.postString()
                .url(ApiUrls.usersByPhoneUrl)
                .content(json)
                .build()
                .execute(callback);
    }

    /**
     * Unlike the other user calls, it takes the access token from the caller instead of
     * VisitorConfig, and it adds a locale-derived language code before POSTing to usersByEmailUrl.
     */
    public static void updateProfile(String accessToken, String nickname, String email, String password, Callback<?> callback) {
        HashMap params = new HashMap();
        params.put("access_token", accessToken);
        params.put("nickname", nickname);
        params.put("email", email);
        params.put("password", password);

        // 获取系统默认语言
        String language = Locale.getDefault().getLanguage();
        // Any language code containing "zh" maps to "zh-CN" and every other code to "en", so "zh"
        // gives "zh-CN" and "fr" gives "en"; forgotPasswordByEmail and fetchRtDatas repeat this
        // rule.
        if (language.contains("zh")) {
            language = "zh-CN";
        } else {
            // 其他语言均使用英语
            language = "en";
        }
        params.put("language", language);


        String json = JsonUtil.toJson(params);


        OkHttpUtils.postString()
                .url(ApiUrls.usersByEmailUrl)
                .content(json)
                .build()
                .execute(callback);
    }

    /**
     * 上传图片
     */
    public static void uploadImage(String clientId, String profilePhoto, Callback<?> callback) {
        // Sends the image string as given, with client_id, in a JSON body by PUT to
        // headerImageUrl. A JSONException means nothing is sent and callback is not called.
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("client_id", clientId);
            requestBody.put("image", profilePhoto);

            OkHttpUtils.put()
                    .url(ApiUrls.headerImageUrl)
                    .requestBody(requestBody.toString())
                    .build()
                    .execute(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传人脸图片信息
     */
    public static void uploadImageInfo(String clientID, String index, String profilePhoto, Callback callback) {
        // The index argument is sent under the key app_account, alongside client_id and image, by
        // PUT to faceImageUrl.
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("client_id", clientID);
            requestBody.put("app_account", index);
            requestBody.put("image", profilePhoto);

            OkHttpUtils.put()
                    .url(ApiUrls.faceImageUrl)
                    .requestBody(requestBody.toString())
                    .build()
                    .execute(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The body carries the token from VisitorConfig, the client id, and the old and new passwords.
     */
    public static void changePassword(String clientID, String old_pwd, String new_pwd, Callback<?> callback) {

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("access_token", VisitorConfig.getAccessToken());
            requestBody.put("client_id", clientID);
            requestBody.put("old_pwd", old_pwd);
            requestBody.put("new_pwd", new_pwd);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here skips the PUT, so a body that failed to build is never sent and
            // callback never fires.
            return;
        }

        OkHttpUtils.put()
                .url(ApiUrls.modifyPasswordUrl)
                .requestBody(String.valueOf(requestBody))
                .build()
                .execute(callback);
    }

    /**
     * 重置密码
     */
    public static void resetPassword(String phone, String verifyNum, String newPassword, Callback<?> callback) {
        // Phone-based reset that sends phone, verifynum and new_pwd in the body.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("access_token", VisitorConfig.getAccessToken());
            requestBody.put("phone", phone);
            requestBody.put("verifynum", verifyNum);
            requestBody.put("new_pwd", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The URL is built on VisitorConfig's base URL rather than taken from ApiUrls.
        // forgotPasswordByEmail PUTs to this same URL, so the requests differ only in body fields:
        // phone and verifynum here, email and language there.
        String url = VisitorConfig.getBaseUrl() + "/veltebex/app/users/userinfo/password?method=forgot";

        OkHttpUtils.put()
                .url(url)
                .requestBody(String.valueOf(requestBody))
                .build()
                .execute(callback);
    }

    /**
     * 使用邮箱找回密码
     */
    public static void forgotPasswordByEmail(String email, Callback<?> callback) {

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("access_token", VisitorConfig.getAccessToken());
            requestBody.put("email", email);

            // 获取系统默认语言
            String language = Locale.getDefault().getLanguage();
            if (language.contains("zh")) {
                language = "zh-CN";
            } else {
                // 其他语言均使用英语
                language = "en";
            }
            requestBody.put("language", language);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String url = VisitorConfig.getBaseUrl() + "/veltebex/app/users/userinfo/password?method=forgot";

        OkHttpUtils.put()
                .url(url)
                .requestBody(String.valueOf(requestBody))
                .build()
                .execute(callback);
    }


    //获取轮播图等信息
    public static void fetchHomeBanner(Callback<?> callback, String clientID) {
        // Sends no adv_type, which is all that separates this call from fetchBottomAdvert on the
        // same advertisementUrl.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientID);

        OkHttpUtils.get()
                .url(ApiUrls.advertisementUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    public static void fetchNotices(Callback<?> callback, String communityID) {
        Map<String, String> params = new HashMap<>();
        // The community id is sent under the key client_id.
        params.put("client_id", communityID);

        OkHttpUtils.get()
                .url(ApiUrls.announcementUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    //获取轮播图等信息 底部广告
    public static void fetchBottomAdvert(Callback<?> callback, String clientID) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientID);
        // adv_type "bottom" selects the bottom adverts.
        params.put("adv_type", "bottom");

        OkHttpUtils.get()
                .url(ApiUrls.advertisementUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * Sends only client_id by GET to userManageCommunityUrl.
     */
    public static void fetchManagedCommunities(Callback<?> callback, String clientID) {
        Map<String, String> params = new HashMap<>();

        params.put("client_id", clientID);

        OkHttpUtils.get()
                .url(ApiUrls.userManageCommunityUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * Sends only client_id by GET to userCommunityPermissionUrl.
     */
    public static void fetchSettings(Callback<?> callback, String clientID) {
        Map<String, String> params = new HashMap<>();

        params.put("client_id", clientID);


        OkHttpUtils.get()
                .url(ApiUrls.userCommunityPermissionUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * The caller supplies finished JSON text, which is POSTed unchanged to accessControlUrl.
     */
    public static void uploadData(String jsonObject, Callback<?> callback) {


        OkHttpUtils.postString()
                .url(ApiUrls.accessControlUrl)
                .content(jsonObject)
                .build()
                .execute(callback);
    }


    public static void postResult(JSONObject jsonObject, Callback<?> callback) {
        // String.valueOf gives the text "null" for a null jsonObject, and that text becomes the
        // PUT body.
        String url = VisitorConfig.getBaseUrl() + "/veltebex/app/rtdatas/result";
        OkHttpUtils.put()
                .url(url)
                .requestBody(String.valueOf(jsonObject))
                .build()
                .execute(callback);
    }

    /**
     * GETs the rtdatas path on the base URL with client_id and a language code from the same
     * zh-CN/en rule as updateProfile.
     */
    public static void fetchRtDatas(String clientId, Callback<?> callback) {

        String url = VisitorConfig.getBaseUrl() + "/veltebex/app/rtdatas";

        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);


        // 获取系统默认语言
        String language = Locale.getDefault().getLanguage();
        if (language.contains("zh")) {
            language = "zh-CN";
        } else {
            // 其他语言均使用英语
            language = "en";
        }
        params.put("language", language);

        OkHttpUtils.get()
                .url(url)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * POSTs json as the body to whatever full URL the caller gives, adding no token or client id.
     */
    public static void postRaw(String url, String json, Callback<?> callback) {
        OkHttpUtils.postString()
                .url(url)
                .content(json)
                .build()
                .execute(callback);
    }

    /**
     * Same request as postRaw: a POST of json to the given URL with nothing added.
     */
    public static void postToUrl(String url, String json, Callback<?> callback) {
        OkHttpUtils.postString()
                .url(url)
                .content(json)
                .build()
                .execute(callback);
    }
}
