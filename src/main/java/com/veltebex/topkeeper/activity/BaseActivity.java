/*
 * Provides the shared base for the app's screens. On create, each instance becomes the static
 * current activity, installs a fresh static main handler, colours the status bar and pushes itself
 * onto ActivityStack; on destroy it closes its loading dialog and leaves the stack. The static
 * requestPermissions asks the top stack activity for the permissions that are not yet granted,
 * using request code 1, and keeps the callback in a static field. onRequestPermissionsResult later
 * answers that callback with completion or the list of denied permissions. showLoading and
 * hideLoading keep at most one dialog and act only on the main thread.
 */
package com.veltebex.topkeeper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.callback.ListCallback;
import com.veltebex.topkeeper.util.ActivityStack;
import com.veltebex.topkeeper.view.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    /**
     * Static and overwritten by every onCreate, so it holds the simple class name of the most
     * recently created screen, not of this instance.
     */
    private static String activityName = "BaseActivity";

    /**
     * Replaced on each onCreate; new Handler() binds to the looper of the thread running onCreate,
     * which is the main thread.
     */
    public static Handler mainHandler;

    public static BaseActivity current;

    private ProgressDialog progressDialog;

    /**
     * Static so the callback stored by the static requestPermissions can be reached from whichever
     * instance receives the result; each new request replaces the previous callback.
     */
    private static ListCallback permissionCallback;

    /**
     * Created once and reused by every navigateTo call, so extras added by earlier calls stay on
     * it and travel to later targets.
     */
    private Intent launchIntent;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        current = this;
        activityName = getClass().getSimpleName();

        mainHandler = new Handler();

        setStatusBarColor(R.color.state_coclor);
        // The stack push lets requestPermissions find this screen with peek while it is the newest
        // one.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a loading dialog from outliving its window.
        hideLoading();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after super so the inflated views exist; every setContentView overload does
        // the same.
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the only request code requestPermissions uses, so other codes are ignored.
            case 1:
                // An empty result array calls neither onComplete nor onResult, so the caller hears
                // nothing.
                if (grantResults.length > 0) {
                    List<String> error = new ArrayList<>();
                    // Pairs each result with the permission at the same index; e.g. results
                    // GRANTED, DENIED for CAMERA, LOCATION yield onResult with LOCATION only.
                    for (int index = 0; index < grantResults.length; index++) {
                        int r = grantResults[index];
                        String p = permissions[index];
                        if (r != PackageManager.PERMISSION_GRANTED) {
                            error.add(p);
                        }
                    }
                    if (error.isEmpty()) {
                        permissionCallback.onComplete();
                    } else {
                        permissionCallback.onResult(error);
                    }
                }
                break;
        }
    }

    public static void requestPermissions(String[] permissions, ListCallback callback) {
        Activity activity = ActivityStack.getInstance().peek();
        // With no activity on the stack, the method returns without storing or calling the
        // callback.
        if (null == activity) {
            return;
        }
        permissionCallback = callback;
        List<String> request = new ArrayList<>();
        for (String p : permissions) {
            // Only permissions not yet granted are requested; when all are already granted,
            // onComplete runs at once, with no system dialog.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                request.add(p);
            }
        }
        if (!request.isEmpty()) {
            String[] perms = new String[request.size()];
            request.toArray(perms);
            ActivityCompat.requestPermissions(activity, perms, 1);
        } else {
            callback.onComplete();
        }
    }

    protected void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void navigateTo(Class<?> cls) {
        navigateTo(cls, null);
    }

    protected void navigateTo(Class<?> cls, Bundle extra) {
        if (launchIntent == null) {
            launchIntent = new Intent();
        }
        if (extra != null) {
            launchIntent.putExtras(extra);
        }
        launchIntent.setClass(this, cls);
        startActivity(launchIntent);
    }

    public void back(View v) {
        finish();
    }

    @SuppressLint("InlinedApi")
    public void setStatusBarColor(int color) {
        Window window = getWindow();
        // The translucent flags let the content draw behind the status and navigation bars, so the
        // colour set by the helper shows there.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setTranslucentStatus(true);
        helper.setDarkFont(true);
        // The argument is a colour resource id, resolved here, not a raw ARGB value.
        helper.setColor(getResources().getColor(color));
    }

    @Override
    public void finish(){
        super.finish();
    }

    public void showLoading() {
        Thread current = Thread.currentThread();
        Looper main = Looper.getMainLooper();
        // Calls from any other thread return silently without showing a dialog.
        if (current != main.getThread()) {
            return;
        }
        // Each call closes the dialog of an earlier call before making a new one, so hideLoading
        // closes the only one shown.
        hideLoading();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The back key can cancel the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void hideLoading() {
        Thread current = Thread.currentThread();
        Looper main = Looper.getMainLooper();
        if (current != main.getThread()) {
            return;
        }
        // Clearing the field after dismiss means a repeated call or a call with no dialog does
        // nothing.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
