/*
 * Holds the built-in server defaults that ConfigManager falls back on, chosen by the mutable
 * static environment. getServerIp picks between two hosts (1 versus any other value). getServerUrl
 * gives 1 and each of 3 through 6 its own URL, and every other value, including the default 0 and
 * 2, a shared one. defaultPort supplies the video port.
 */
package com.veltebex.vphone.config;

/**
 * 服务器配置
 */
public class ServerConfig {
    // 服务器环境选择
    public static int environment = 0;

    public static String getServerIp() {
        String ip;
        if (environment == 1) {
            ip = "203.0.113.1";
        } else {
            ip = "203.0.113.2";
        }
        return ip;
    }

    public static String getServerUrl() {
        String url = "http://203.0.113.7:8099";
        if (environment == 1) {
            url = "http://server1.example:8099";
        } else if (environment == 3) {
            url = "http://203.0.113.3:8099";
        } else if (environment == 4) {
            url = "http://203.0.113.4:8099";
        } else if (environment == 5) {
            url = "http://203.0.113.5:8099";
        } else if (environment == 6) {
            url = "http://203.0.113.6:8099";
        }
        return url;
    }

    public static String defaultPort = "55060";
}
