/*
 * Checks a server for a newer app version, downloads the APK on a worker thread while a dialog
 * shows progress, and opens the installer only if the download is signed like the installed app.
 * checkUpdate passes the reply to handleUpdateResponse, which stores the version and download link
 * in static fields and reports the code to the static listener. startDownload must come after a
 * check has stored a link. Its thread writes the file and posts message 0, 1 or 2 to
 * UpdateHandler, which updates the bar, installs, or reports failure on the constructing thread.
 */
package com.veltebex.topkeeper.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
    /**
     * Static, like versionName, downloadUrl, progressDialog and listener, so values from the last
     * check are shared by every AppUpdater instance.
     */
    private static int versionCode = 0;
    private static String versionName;
    private Context context;
    private UpdateHandler handler;

    private String apkFileName = "TopKeeperHome.apk";   //文件名
    private static String downloadUrl; //下载地址
    private String downloadDir; //下载文件夹路径
    /**
     * Set by the dialog's cancel button. The download loop checks it after each written chunk and,
     * once it is true, stops without sending message 1, so nothing is installed.
     */
    private boolean cancelled = false;

    /**
     * Percentage written by the download thread and read by updateProgress when message 0 arrives.
     */
    private int progress;
    private static Dialog progressDialog;
    private ProgressBar progressBar;
    private static VersionCallback listener;

    /**
     * The handler takes the looper of the calling thread, so the constructor must run on a thread
     * with a looper, normally the main thread, where the dialog and installer calls then run.
     */
    public AppUpdater(Context context) {
        this.context = context;
        handler = new UpdateHandler(this);
    }

    public static void setListener(VersionCallback listener) {
        AppUpdater.listener = listener;
    }

    /**
     * Runs on the looper of the thread that built the AppUpdater. Message 0 refreshes the progress
     * bar, message 1 closes the dialog and installs the APK, and message 2 closes the dialog and
     * tells the user that the download failed.
     */
    static class UpdateHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the updater and its context alive; messages
         * that arrive after it is collected are dropped.
         */
        WeakReference<AppUpdater> updaterRef;

        public UpdateHandler(AppUpdater updater) {
            updaterRef = new WeakReference<AppUpdater>(updater);
        }

        @Override
        public void handleMessage(Message msg) {
            AppUpdater appUpdater = updaterRef.get();
            if (appUpdater == null) return;

            switch (msg.what) {
                case 0:
                    appUpdater.updateProgress();
                    break;
                case 1:
                    appUpdater.dismissDialog();
                    appUpdater.installApk();
                    break;
                case 2:
                    appUpdater.dismissDialog();
                    Toast.makeText(BaseApplication.getAppContext(), R.string.failed_to_gain_the_latest_verion, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Returns the installed app's version code, or 0 if the package lookup fails; the local
     * variable shadows the static field, which keeps the server's value.
     */
    public int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns the server's version name from the last successful check, or null before one.
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * Expects a reply like
     * {"ret":0,"data":{"version_code":12,"version_name":"1.2","app_link":"..."}}. With ret 0, a
     * version_code stores the update and its absence means the app is up to date; -1 asks the user
     * to check the network, and any other value is a failure. A missing ret or data throws
     * JSONException to the caller.
     */
    private void handleUpdateResponse(String responseString) throws JSONException {
        JSONObject responseJson = new JSONObject(responseString);
        LogUtil.verbose("获取升级信息");
        com.orhanobut.logger.Logger.json(responseJson.toString());
        int ret = responseJson.getInt("ret");
        if (ret == 0) {
            JSONObject updateInfo = responseJson.getJSONObject("data");
            if (updateInfo.has("version_code")) {
                versionCode = updateInfo.getInt("version_code");
                versionName = updateInfo.getString("version_name");
                downloadUrl = updateInfo.getString("app_link");

                // A link on the legacy host is rebuilt on the new host: everything from the first
                // '9' in the link onward is kept and appended after the new host and colon.
                if (downloadUrl.contains("https://legacy-update.example")) {
                    int index = downloadUrl.indexOf("9");
                    downloadUrl = "https://www.update-host.example:" + downloadUrl.substring(index, downloadUrl.length());
                }

                // No listener is set once the screen that asked has gone.
                if (listener != null) {
                    listener.onVersionReceived(versionCode);
                }
            } else {
                Toast.makeText(BaseApplication.getAppContext(), R.string.update_is_new, Toast.LENGTH_SHORT).show();
            }
        } else if (ret == -1) {
            Toast.makeText(BaseApplication.getAppContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(BaseApplication.getAppContext(), R.string.failed_to_gain_the_latest_verion, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asynchronous: a request error shows a toast with the exception message, while a reply that
     * cannot be parsed is only logged.
     */
    public void checkUpdate() {
        ApiClient.fetchClientInfo(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showToast(String.format(BaseApplication.getAppContext().getResources().getString(R.string.check_update_failed), e.getMessage()));
            }

            @Override
            public void onResponse(String s) {
                try {
                    handleUpdateResponse(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog is created and shown on the calling thread before the worker starts, so
     * progressBar is set before the first message 0 can reach updateProgress.
     */
    public void startDownload() {
        showDownloadDialog();

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //检查SD卡是否能用
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String sdPath = Environment.getExternalStorageDirectory() + "/";
                        downloadDir = sdPath + "download";
                    } else {
                        String defaultPath = Environment.getDownloadCacheDirectory() + "/";
                        downloadDir = defaultPath + "download";
                    }

                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    // This is -1 when the server sends no length.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    //开始下载
                    File file = new File(downloadDir);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    File apkFile = new File(downloadDir, apkFileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    while (true) {
                        int numBytes = is.read(buf);
                        count += numBytes;

                        // Computed and posted before the end-of-stream check, so the bar is
                        // refreshed on every read; for example, 1024 of 4096 bytes gives 25.
                        progress = (int) (((float) count / length) * 100);
                        //更新进度条
                        handler.sendEmptyMessage(0);
                        //下载完成
                        if (numBytes <= 0) {
                            handler.sendEmptyMessage(1);
                            break;
                        }

                        fos.write(buf, 0, numBytes);
                        if (cancelled) {
                            break;
                        }
                    }

                    fos.close();
                    is.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });

        downloadThread.start();
    }

    private void updateProgress() {
        progressBar.setProgress(progress);
    }

    /**
     * Dismisses the static dialog, which the most recent showDownloadDialog call set.
     */
    private void dismissDialog() {
        progressDialog.dismiss();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.download_dialog);
        builder.setTitle(R.string.downloading);

        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_update_progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);

        // Only closes the dialog; the download keeps running and still installs when it finishes.
        builder.setPositiveButton(R.string.update_ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelled = true;
            }
        });

        progressDialog = builder.create();
        progressDialog.show();
    }


    /**
     * Does nothing if the file is missing, and deletes the file when its signature does not match,
     * so only a matching APK is opened with the package-archive MIME type through FileProvider7.
     */
    private void installApk() {
        File apkfile = new File(downloadDir, apkFileName);
        if (!apkfile.exists()) {
            return;
        }
        if (!hasMatchingSignature(apkfile)) {
            apkfile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        com.zhy.base.fileprovider.FileProvider7.setIntentDataAndType(context, intent, "application/vnd.android.package-archive",
                apkfile, true);
        context.startActivity(intent);
    }

    /**
     * True only when the archive parses, has signers, uses this app's package name, and has a
     * signer set equal to the installed one. Sets ignore order, and installed {A} against archive
     * {A, B} gives false.
     */
    private boolean hasMatchingSignature(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Receives the version_code from a successful check through the static listener.
     */
    public interface VersionCallback {
        void onVersionReceived(int versionCode);
    }
}
