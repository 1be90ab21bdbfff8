/*
 * Base activity that on creation stores its simple class name and a new Handler in static fields,
 * which each later-created subclass overwrites for every reader; back(View) simply finishes the
 * activity.
 */
package com.veltebex.vphone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity {

    public static Handler mainHandler;
    public static String activityTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityTag = this.getClass().getSimpleName();
        mainHandler = new Handler();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void back(View view) {
        finish();
    }
}
