/*
 * Loads the SDK's server settings from a properties file in the app's private files directory and
 * builds request URLs from them. init must run first: it stores the context and resources, sets
 * the static configFilePath, copies the bundled raw default file there if it is absent, and reads
 * the four server keys into fields. hasProperty and getProperty reopen and parse the file on each
 * call, and getProperty reads through the configFile field that hasProperty sets. Missing or empty
 * values fall back to ServerConfig defaults.
 */
package com.veltebex.vphone.api;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.veltebex.vphone.R;
import com.veltebex.vphone.config.ServerConfig;
import com.veltebex.vphone.util.AppContextProvider;
import com.veltebex.vphone.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigManager {
	private String filesDirPath;
	private static final String TAG="DMConfigManager";
	private Context context = null;
	private File configFile = null;
	private Resources resources;

	private String appServerIp;
	private String appServerPort;
	private String videoServerIp;
	private String videoServerPort;
	public static String configFilePath;

	private ConfigManager() {

	}

	/**
	 * 获取单例类
	 */
	public static ConfigManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 1. appServerIp和appServerPort都非空字符串时，返回 "http://" + appServerIp + ":" + appServerPort。
	 * 2. 如果appServerIp和appServerPort有任一是空字符串时，返回 ServerConfig.getServerUrl()指向的IP端口。
	 */
	private String buildBaseUrl() {
		// Both ip and port must be non-null and non-empty. If either fails, the whole base URL
		// comes from ServerConfig.getServerUrl(), so a configured port on its own is ignored.
		if (appServerIp != null && !"".equals(appServerIp) && appServerPort != null && !"".equals(appServerPort)) {
			return "http://" + appServerIp + ":" + appServerPort;
		} else {
			return ServerConfig.getServerUrl();
		}
	}



	/**
	 * 获取sdk上下文，未设置时从全局获取。
	 */
	public Context getContext() {
	    // Lazily fills the context from AppContextProvider when init has not stored one, and keeps
	    // it for later calls.
	    if (context == null) {
            context = AppContextProvider.getAppContext();
        }
		return context;
	}


	/**
	 * 从Resrouces的Raw文件夹下把配置文件复制到参数文件夹
	 * @param resId raw文件资源id
	 * @param path 文件保存地址
	 */
	public void copyRawIfAbsent(int resId, String path) throws IOException {
		File file = new File(path);
		// Existence is checked on the full path, but only the file name is passed on, because
		// openFileOutput takes a bare name inside the app files directory. The two match only when
		// path sits directly in getFilesDir(), as the path built in init does.
		if (!file.exists()) {
			copyRawResource(resId, file.getName());
		}
	}

	public void init(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.filesDirPath = context.getFilesDir().getAbsolutePath();
		// Public and static: hasProperty and getProperty build their File from this path, so they
		// need init to have run first.
		configFilePath = filesDirPath + "/.dmconfig_default.properties";
		/* 赋值默认配置文件 */
		try {
			copyRawIfAbsent(R.raw.dmconfig_default, configFilePath);
		} catch (IOException e) {
			// A failed copy is only logged. If no file exists afterwards, hasProperty returns
			// false and the getters fall back to ServerConfig values.
			LogUtil.error(TAG, "Occur IOException when read config");
		}

		// A key missing from the file leaves its field null, so the video getters and buildBaseUrl
		// apply their fallbacks.
		if (hasProperty("video_server_ip")) {
			videoServerIp = this.getProperty("video_server_ip");
			LogUtil.error(TAG, "video_server_ip =" + videoServerIp);
		}

		if (hasProperty("video_server_port")) {
			videoServerPort = this.getProperty("video_server_port");
			LogUtil.error(TAG, "video_server_port =" + videoServerPort);
		}

		if (hasProperty("app_server_ip")) {
			appServerIp = this.getProperty("app_server_ip");
			LogUtil.error(TAG, "app_server_ip =" + appServerIp);
		}

		if (hasProperty("app_server_port")) {
			appServerPort = this.getProperty("app_server_port");
			LogUtil.error(TAG, "app_server_port =" + appServerPort);
		}
	}

	/**
	 * 检测配置文件中是否存在参数key
	 *
	 * @param key
	 * @return 若配置文件中存在key则返回true,不存在则返回false
	 */
	public boolean hasProperty(String key) {
		boolean flag = false;
		// Overwrites the configFile field on every call, and getProperty relies on this to know
		// which file to reopen.
		configFile = new File(configFilePath);
		if (configFile.exists()) {
			InputStream inputStream = null;
			Properties ppsInfo = new Properties();
			try {
				// 读入配置属性
				inputStream = new FileInputStream(configFile);
				// 从输入流中读入属性值列表（键值对）
				ppsInfo.load(inputStream);
				// 检测key是否存在
				if ((ppsInfo.getProperty(key, null)) != null) {
					flag = true;
				}
			} catch (Exception e) {
				// Any read or parse failure is treated as the key being absent.
				flag = false;
			} finally {
				// 关闭输入流
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			LogUtil.error(TAG, "文件不存在");
		}
		return flag;
	}

	// 获取属性值
	public String getProperty(String key) {
		String value = null;
		if (hasProperty(key) == true) {
			Properties ppsInfo = new Properties();
			// configFile was set by the hasProperty call just above. Try-with-resources closes the
			// stream even when load throws.
			try (InputStream inputStream = new FileInputStream(configFile)) {
				ppsInfo.load(inputStream);
				// 读取配置文件，获取键值
				value = ppsInfo.getProperty(key, null);
			} catch (Exception e) {
				value = null;
			}
		}
		return value;
	}



	/**
	 * 从Resrouces的Raw文件夹下把配置文件复制到参数文件夹
	 *
	 * @param id
	 */
	public void copyRawResource(int id, String filePath) throws IOException {
		// openFileOutput creates or truncates the named file in the app files directory, and
		// MODE_PRIVATE limits it to this app. filePath must be a bare file name without
		// separators.
		try (FileOutputStream fout = getContext().openFileOutput(filePath, Context.MODE_PRIVATE);
			 InputStream is = resources.openRawResource(id)) {
			byte[] buffer = new byte[8048];
			int count = 0;
			while (true) {
				// read returns -1 at end of stream. Only the bytes actually read are written, so a
				// short final chunk is copied exactly.
				count = is.read(buffer);
				if (count == -1) {
					break;
				}
				fout.write(buffer, 0, count);
			}
			fout.flush();
		}
	}

	public String getVideoServerIp() {
		// The fallback to ServerConfig.getServerIp() is cached in the field, so a later change to
		// ServerConfig.environment no longer affects the value returned here.
		if (videoServerIp == null || "".equals(videoServerIp)) {
			videoServerIp = ServerConfig.getServerIp();
		}
		return videoServerIp;
	}

	public String getVideoServerPort() {
		if (videoServerPort == null || "".equals(videoServerPort)) {
			// Same lazy fallback for the port, cached after the first call that finds it empty.
			videoServerPort = ServerConfig.defaultPort;
		}
		return videoServerPort;
	}

	public String getLoginUrl() {
		// Each endpoint getter appends a fixed path to buildBaseUrl(). The base is recomputed on
		// every call, so it reflects the fields as they are at that moment.
		return buildBaseUrl() + "/veltebex/vphone/login";
	}

	public String getCallUrl() {
		return buildBaseUrl() + "/veltebex/vphone/call";
	}

	public String getLoginInfoUrl() {
		return buildBaseUrl() +  "/veltebex/vphone/login/info";
	}

	public String getWhitelistUrl() {
		return buildBaseUrl() + "/veltebex/vphone/whitelist";
	}

	public String getRemoteControlUrl() {
		return buildBaseUrl() +  "/veltebex/vphone/remote_control";
	}

	public String getEventUrl() {
		return buildBaseUrl() + "/veltebex/vphone/event";
	}

	private static class SingletonHolder {
		/**
		 * Created on first access to the holder class, which the class loader does once, giving
		 * one shared instance without explicit locking.
		 */
		private static final ConfigManager INSTANCE = new ConfigManager();
	}

    /**
     * 得到配置文件中设定的keepalive时间值，默认"1200"
     * @return
     */
    public String getKeepalivePeriod() {
        // If the key exists, getProperty's result replaces this default, even when the value in
        // the file is empty.
        String expiredStr = "1200";
        if (hasProperty("keepalive_period")) {
            expiredStr = getProperty("keepalive_period");
        }
        Log.e("devtest", "expire: " + expiredStr);
        return expiredStr;
    }
}
