/*
 * Sets up the TopPush library. initPush reads push credentials from the app manifest meta-data and
 * adds a vendor client for each set whose values are present. It also adds the general client
 * unconditionally, then installs a selector and PushIntentService. setPushAlias passes a validated
 * alias to TopPush, and stopPush stops the library. readManifestMeta returns "" for any missing
 * key, which is the value the checks in initPush test against.
 */
package com.veltebex.vphone.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.veltebex.vphone.service.PushIntentService;
import com.veltebex.vphone.util.AliasValidator;
import com.veltebex.vphone.util.LogUtil;

import java.util.Map;

/**
 * 推送合并封装
 */
public class PushManager {

    static void initPush(Context application) {
        String huaweiAppId = readManifestMeta("com.thinmoo.toppush.HUAWEI_APP_ID",application);
        String xiaomiAppId = readManifestMeta("com.thinmoo.toppush.MIPUSH_APP_ID",application);
        String xiaomiAppKey = readManifestMeta("com.thinmoo.toppush.MIPUSH_APP_KEY",application);
        String meizuAppId = readManifestMeta("com.thinmoo.toppush.MEIZU_APP_ID",application);
        String meizuAppKey = readManifestMeta("com.thinmoo.toppush.MEIZU_APP_KEY",application);

        // A client is added only when both its id and its key are non-empty; the condition reads
        // as not (id empty or key empty).
        if (!("".equals(meizuAppId) || "".equals(meizuAppKey))) {
            com.thinmoo.toppush.core.TopPush.addClient(new com.thinmoo.toppush.meizu.MeizuPushClient(application));

        }

        if (!("".equals(xiaomiAppId) || "".equals(xiaomiAppKey))) {
            LogUtil.error("DMPushManager", "xiaomiAppId=" + xiaomiAppId + ",xiaomiAppKey=***");
            com.thinmoo.toppush.core.TopPush.addClient(new com.thinmoo.toppush.mipush.XiaomiPushClient(application));

        }

        // This client needs only the app id to be non-empty.
        if (!("".equals(huaweiAppId) || "".equals(huaweiAppId))) {
            com.thinmoo.toppush.core.TopPush.addClient(new com.thinmoo.toppush.huawei.HuaweiPushClient());
        }


        // Added unconditionally, so at least this client is always registered.
        com.thinmoo.toppush.core.TopPush.addClient(new com.thinmoo.toppush.getui.GetuiPushClient());


        com.thinmoo.toppush.core.TopPush.setSelector(new com.thinmoo.toppush.core.TopPush.Selector() {

            @Override
            public String select(Map<String, com.thinmoo.toppush.core.PushClient> clients, String name) {
                // The selector only delegates to the base Selector.select, so client choice
                // follows the library's default.
                return super.select(clients, name);
            }
        });
        com.thinmoo.toppush.core.TopPush.setIntentService(PushIntentService.class);
    }

    private static String readManifestMeta(String key, Context context) {
        String appId = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data or a missing key gives null. Both null and "" are folded to "", so
            // callers compare against "" alone.
            appId = appInfo.metaData != null ? appInfo.metaData.getString(key) : null;
            if(appId == null || appId.equals("")){
                appId = "";
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, appId stays "" and initialization continues.
            e.printStackTrace();
        }
        // Removes only the first occurrence of "toppush", wherever it appears. For example, a
        // value "toppush123" becomes "123".
        appId = appId.replaceFirst("toppush","");
        // Only whether a value exists is logged; the value itself is masked as ***.
        LogUtil.info("TopPush", key + ":" + (appId.length() > 0 ? "***" : ""));
        return appId;
    }

    /**
     * 上报别名,实现所有推送类型唯一推送
     */
    static void setPushAlias(Context context, String alias) {
        // An empty or null alias is replaced with a fixed default before validation.
        if (TextUtils.isEmpty(alias)) {
            LogUtil.error("DMVPhoneManager", "set alias empty");
            alias ="dmvphone";
        }
        // An alias that AliasValidator rejects is logged and dropped, so no alias is set.
        if (!AliasValidator.isValid(alias)) {
            LogUtil.error("DMVPhoneManager", "error alias invalid format");
            return;
        }

        com.thinmoo.toppush.core.TopPush.setAlias(context, alias);
    }

    /**
     * 停止推送服务
     *
     * @param context
     */
    public static void stopPush(Context context) {
        com.thinmoo.toppush.core.TopPush.stop(context);
    }
}
