/*
 * Shows one notice whose title, content and start time arrive as Intent extras ("name", "content",
 * "start_date"). onCreate sets the layout, then initViews finds the views and builds three date
 * formatters, then fillData reads the extras and fills the views. fillData relies on initViews
 * having run first. The server's start time is a compact 14-character timestamp that is split into
 * a date part and a time part for display. The title bar's left button closes the screen.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.view.TitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Act_NoticeDetail extends BaseActivity implements View.OnClickListener {

    private static String TAG = "Act_AnnounceDetail";

    private TitleBar titleBar;
    private TextView titleView;
    private TextView contentView;
    private TextView startDateView;
    private SimpleDateFormat serverDateFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Starts as the moment this object was built; if parsing fails, this value is what gets
     * displayed.
     */
    private Date parsedDate = new Date();

    private void initViews(){
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        startDateView = (TextView) findViewById(R.id.tv_start_date);

        // Matches the compact server form of four-digit year, then two digits each for month, day,
        // hour, minute and second, with no separators.
        serverDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    }

    private void fillData(){
        Intent intent = getIntent();
        String title = intent.getStringExtra("name");
        String content = intent.getStringExtra("content");
        String startDate = intent.getStringExtra("start_date");

        titleBar.setTitle(title);
        titleBar.setLeftImageResource(R.drawable.left_ac);
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setBackgroundColor(Color.parseColor("#F5F5F5"));

        String startDateString;
        String startTimeString;
        try {
            // A missing extra becomes an empty string, which cannot parse, so control goes to the
            // catch and the screen shows parsedDate's current value instead of crashing on null.
            parsedDate = serverDateFormat.parse(startDate == null ? "" : startDate);
            startDateString = dateFormat.format(parsedDate);
            startTimeString = timeFormat.format(parsedDate);
        } catch (ParseException e) {
            LogUtil.infoWithTag(TAG, "Server date format not available");
            // Formats the fallback date rather than leaving the field blank; both parts still come
            // from the same Date, so date and time stay consistent.
            startDateString = dateFormat.format(parsedDate);
            startTimeString = timeFormat.format(parsedDate);
            e.printStackTrace();
        }

        contentView.setText(content);
        // Date and time are joined with one space, giving a pattern such as yyyy-MM-dd HH:mm:ss.
        startDateView.setText(startDateString + " " + startTimeString);
        titleView.setText(title);
        // The title is shown only in the title bar; this text view is filled but hidden.
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's left area is handled; any other id is ignored.
        switch (view.getId()) {
            case R.id.left_layout:
                LogUtil.verboseWithTag(TAG, "点击标题左边按钮");
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_detail);
        this.initViews();
        this.fillData();
    }
}
