/*
 * Shows a single-select calendar opened at the current month, with a fixed list of dates drawn on
 * a red filled circle. Picking a day opens OrderRoomListActivity with that date. The title bar's
 * right button opens OrderRoomActivity with no extras, and its left button closes the screen.
 * onCreate runs initViews before bindListeners, so the picker is configured before its listener is
 * set.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.DatePickerStyle;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderRoomDateActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.title_bar)
    public TitleBar titlebar;
    @BindView(R.id.main_dp) public DatePicker mPicker;

    /**
     * 跳转到订房列表来预订房间
     */
    private void openRoomList(String date) {
        Intent intent = new Intent(this, OrderRoomListActivity.class);
        // OrderRoomListActivity reads the date back under this same "order_date" key and shows it
        // as received.
        intent.putExtra("order_date", date);
        startActivity(intent);
    }

    private void initViews() {
        titlebar.setTitle("订房日期");
        titlebar.setLeftImageResource(R.drawable.yoho_close);
        titlebar.setRightImageResource(R.drawable.ic_add);
        titlebar.setLeftLayoutClickListener(this);
        titlebar.setRightLayoutClickListener(this);

        // 获取年月
        Calendar calendar = Calendar.getInstance();
        System.out.println("年: " + calendar.get(Calendar.YEAR));
        System.out.println("月: " + (calendar.get(Calendar.MONTH) + 1));

        // The theme is set on the shared DPTManager instance, as OrderRoomActivity also does
        // before building its own picker.
        DPTManager.getInstance().initCalendar(new DatePickerStyle());

        // 定位到当前年月
        mPicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        // 需要标记的日期
        List<String> dateList = new ArrayList<>();
        dateList.add("2018-1-1");
        dateList.add("2018-1-2");
        // The marked dates are stored in the shared DPCManager instance, not on this picker. The
        // strings use a year-month-day form without zero padding.
        DPCManager.getInstance().setDecorBG(dateList);
        // 单选模式
        mPicker.setMode(DPMode.SINGLE);
        // 自定义标记点
        mPicker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                // 标记点颜色
                paint.setColor(Color.RED);
                // The circle is centred in the cell and its radius is half the cell width, so it
                // spans the cell horizontally. The 2F forces float division: for example, a width
                // of 45 gives 22.5, not 22.
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2F, paint);
            }
        });
    }

    private void bindListeners() {
        mPicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                // Each pick starts a new OrderRoomListActivity; this screen stays open underneath
                // it.
                openRoomList(date);
            }
        });
    }

    /**
     * 打开添加预订房间界面
     */
    private void openRoomActivity() {
        Intent intent = new Intent(this, OrderRoomActivity.class);
        // No extras are passed, so OrderRoomActivity keeps its layout's default texts for the
        // date, the room and the time.
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
                // 进入到添加预订房间界面
            case R.id.right_layout:
                openRoomActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_room_date);
        initViews();
        bindListeners();
    }
}
