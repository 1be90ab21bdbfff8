package com.veltebex.topkeeper.util;

/**
 * The app's own identity towards the cloud API, fixed for this build.
 */
public class VisitorConfig {

    /**
     * Sent as "access_token" with the account calls (log in, register, verification codes,
     * passwords, version check).
     */
    private static final String ACCESS_TOKEN = "topkeeper-app-token";

    /**
     * The app's client id; the email registration sends it as its access token.
     */
    private static final String CLIENT_ID = "topkeeper-app";

    /**
     * 1: shared visitor passes link to the default brand's own site.
     */
    private static final int MODE = 1;

    public static String getAccessToken() {
        return ACCESS_TOKEN;
    }

    /**
     * The same server as ApiUrls: DeviceTypeUtil.getBaseUrl().
     */
    public static String getBaseUrl() {
        return DeviceTypeUtil.getBaseUrl();
    }

    public static String getClientId() {
        return CLIENT_ID;
    }

    public static int getMode() {
        return MODE;
    }
}
