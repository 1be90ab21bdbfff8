/*
 * Catches uncaught exceptions process-wide and writes each one to a timestamped log file on
 * external storage. It then posts every file in the log folder to the server and passes the
 * exception on to the handler that was installed before. init installs this handler, and it also
 * stores the previous handler and the application context, which writeDeviceInfo reads. The single
 * instance is shared. File names and the upload query both join the app name with the saved
 * username.
 */
package com.veltebex.topkeeper.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.veltebex.topkeeper.constants.ApiUrls;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    /**
     * This is the handler that was in place before init. Crashes are forwarded to it so the
     * system's usual crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance = new CrashHandler();

    /**
     * Both values are built once, when the class loads, so the prefix keeps the username that was
     * saved at that moment.
     */
    private static final String logDir = Environment.getExternalStorageDirectory().getPath() + "/Crash/log/";
    private static final String crashFilePrefix = AppUtils.getAppName() + "_" + PrefUtil.getStringPref("username") + "_crash";

    private CrashHandler() {}

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Writes four header lines. The first two join a name and a number with an underscore, as in
     * "App Version: name_code" and "OS Version: release_sdk".
     */
    private void writeDeviceInfo(PrintWriter printWriter) throws PackageManager.NameNotFoundException {
        // 获得App版本
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        printWriter.print("App Version: ");
        printWriter.print(packageInfo.versionName);
        printWriter.print("_");
        printWriter.println(packageInfo.versionCode);

        // 获得Android版本
        printWriter.print("OS Version: ");
        printWriter.print(Build.VERSION.RELEASE);
        printWriter.print("_");
        printWriter.println(Build.VERSION.SDK_INT);

        // 获得手机型号
        printWriter.print("Model: ");
        printWriter.println(Build.MODEL);

        // 获得CPU信息
        printWriter.print("CPU ABI: ");
        printWriter.println(Build.CPU_ABI);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveCrashLog(Throwable throwable) {
        // When external storage is not mounted the dump is skipped, and a warning is logged only
        // if DeviceTypeUtil.logEnabled is set.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File logFileDir = new File(logDir);
            if (!logFileDir.exists()) {
                logFileDir.mkdirs();
            }
            PrintWriter printWriter = null;
            long timeStamp = System.currentTimeMillis();
            String formattedTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeStamp));
            // The file name is the prefix followed by the formatted time and ".log", giving one
            // file per crash at a resolution of one second.
            File crashInfoFile = new File(logDir + crashFilePrefix + formattedTimeStamp + ".log");
            try {
                printWriter = new PrintWriter(new BufferedWriter(new FileWriter(crashInfoFile)));
                printWriter.println(formattedTimeStamp);
                // The file holds the time line first, then the device header, a blank line and the
                // stack trace. Any exception here, including a missing package, stops the dump
                // with a single error log.
                writeDeviceInfo(printWriter);
                printWriter.println();
                throwable.printStackTrace(printWriter);
                printWriter.close();
            } catch (Exception e) {
                Log.e("CrashHandler", "dump crash info failed");
            }
        } else {
            if (DeviceTypeUtil.logEnabled) {
                Log.w("CrashHandler", "sdcard unmounted, skip dump exception");
            }
        }
    }

    /**
     * Keeps the application context rather than the given one, so an Activity passed here is not
     * held.
     */
    public void init(Context applicationContext) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        context = applicationContext.getApplicationContext();
    }

    @SuppressWarnings({"unchecked"})
    public void uploadCrashLogs() {
        // 上传logDir下的所有文件
        File file = new File(logDir);
        if (file.exists()) {
            String username = PrefUtil.getStringPref("username");
            String appName = AppUtils.getAppName();
            // Every file in the folder is sent, including logs from earlier crashes. Files stay on
            // disk after they are uploaded.
            List<File> filesToUpload = Arrays.asList(file.listFiles());
            if (filesToUpload.size() != 0) {
                for (File eachFile : filesToUpload) {
                    // Sends one POST per file, tagged with devSn=appName_username. The callbacks
                    // only log the outcome.
                    OkHttpUtils.postFile().url(ApiUrls.fileLogsUrl + "?devSn=" + appName + "_" + username)
                            .file(eachFile)
                            .build()
                            .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                                @Override
                                public void onResponse(String response) {
                                    LogUtil.verbose(response);
                                    LogUtil.verbose("crash file upload success");
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    e.printStackTrace();
                                    LogUtil.error("crash file upload failed");
                                }
                            });
                }
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Saving happens before the upload so the new file is already in the folder when it is
        // scanned. The previous handler runs last, and if there is none the process is killed
        // directly.
        saveCrashLog(throwable);
        throwable.printStackTrace();

        uploadCrashLogs();

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            Process.killProcess(Process.myPid());
        }
    }
}
