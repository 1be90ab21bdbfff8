// Stand-in for the vendor's app-server switch (com.thinmoo.utils, no jar is served). It keeps the chosen
// ServerContainer; the addresses come from the app's one server setting, res/raw/dmconfig_default (the
// properties app_server_ip/app_server_port and video_server_ip/video_server_port), as "ip:port".
package com.thinmoo.utils;

import android.content.Context;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ChangeServerUtil {
    private static final ChangeServerUtil INSTANCE = new ChangeServerUtil();

    private volatile ServerContainer appServer = ServerContainer.THINMOO_APP_SERVER;

    private ChangeServerUtil() {
    }

    public static ChangeServerUtil getInstance() {
        return INSTANCE;
    }

    public void setAppServer(ServerContainer server) {
        this.appServer = server;
    }

    public ServerContainer getAppServer() {
        return appServer;
    }

    /** The app (HTTP) server, "ip:port"; null if the setting has no app_server_ip. */
    public String getCurAppServerIP() {
        return address("app_server_ip", "app_server_port");
    }

    /** The video (SIP) server, "ip:port"; null if the setting has no video_server_ip. */
    public String getCurVideoServerIP() {
        return address("video_server_ip", "video_server_port");
    }

    private static String address(String ipKey, String portKey) {
        Properties setting = readSetting(BaseApplication.getAppContext());
        String ip = setting.getProperty(ipKey);
        String port = setting.getProperty(portKey);
        if (ip == null || ip.isEmpty() || port == null || port.isEmpty()) {
            return ip;
        }
        return ip + ":" + port;
    }

    private static Properties readSetting(Context context) {
        Properties setting = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.dmconfig_default)) {
            setting.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read res/raw/dmconfig_default", e);
        }
        return setting;
    }
}
