/*
 * Shows a booking form with a booking date, a chosen room number and a chosen time slot, each
 * prefilled from the launching intent's extras when that extra is non-empty. onCreate runs
 * loadIntentData, then initViews, then bindListeners: the adapters receive the lists that
 * loadIntentData fills, and bindListeners attaches listeners to adapters that initViews creates.
 * Tapping the date row opens a calendar dialog that writes the picked date back into the date
 * text. Tapping a room or time item copies that list entry into its text view. The order button
 * closes the screen once isSelectionValid finds both texts non-empty.
 */
package com.veltebex.topkeeper.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.RoomNumberAdapter;
import com.veltebex.topkeeper.adapter.RoomNumberListAdapter;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.DatePickerStyle;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预订房间界面
 */
public class OrderRoomActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.title_bar) public TitleBar titlebar;
    @BindView(R.id.rl_order_room) RelativeLayout mRlOrderRoom;
    @BindView(R.id.tv_room_date) TextView mTvRoomDate;
    @BindView(R.id.rl_choose_room) RelativeLayout mRlChooseRoom;
    @BindView(R.id.tv_choose_room) TextView mTvChooseRoom;
    @BindView(R.id.rv_room_number) RecyclerView mRvRoomNumber;
    @BindView(R.id.rl_room_time) RelativeLayout mRlRoomTime;
    @BindView(R.id.tv_choose_room_time) TextView mTvChooseRoomTime;
    @BindView(R.id.rv_room_time) RecyclerView mRvRoomTime;
    @BindView(R.id.btn_order_room) Button mBtnOrderRoom;

    /**
     * Both adapters are created in initViews, and bindListeners calls into them, so bindListeners
     * must run afterwards or it fails with a NullPointerException.
     */
    private RoomNumberAdapter roomNumberAdapter;
    private RoomNumberListAdapter roomTimeAdapter;

    /**
     * The item listeners look up the entry at the position the adapter reports in these lists, so
     * each list must hold the same entries in the same order the adapter was given.
     */
    private List<String> roomNumbers = new ArrayList<>();
    private List<String> roomTimes = new ArrayList<>();
    /**
     * Holds one availability label per slot. Time entry i appends label i, so this list needs at
     * least as many entries as the time loop runs.
     */
    private List<String> availability = new ArrayList<>();

    /**
     * 设置房间日期
     */
    private void setRoomDate(String roomDate) {
        mTvRoomDate.setText(roomDate);
    }

    /**
     * Each extra is applied only when it is non-null and non-empty, so a missing extra leaves the
     * layout's own text in place, and the validation check then treats that text as the selection.
     */
    private void loadIntentData() {
        // 上一个界面传来的订房日期、房间号和时间
        String roomDate = getIntent().getStringExtra("order_date");
        if (!TextUtils.isEmpty(roomDate)) {
            mTvRoomDate.setText(roomDate);
        }

        String roomNumber = getIntent().getStringExtra("room_number");
        if(!TextUtils.isEmpty(roomNumber)) {
            mTvChooseRoom.setText(roomNumber);
        }

        String roomTime = getIntent().getStringExtra("room_time");
        if(!TextUtils.isEmpty(roomTime)) {
            mTvChooseRoomTime.setText(roomTime);
        }
        // 房间号，数据没做联网
        for(int i = 0; i < 20; i++) {
            // The number is built by string concatenation, not arithmetic: i = 0 gives "2000" and
            // i = 12 gives "20012", so the entries are not all the same length.
            String number = "200" + i;
            roomNumbers.add(number);
        }

        // 可用状态，数据没做联网
        for(int i = 0; i < 20; i++) {
            String state = "（可用）";
            availability.add(state);
        }

        // 房间可行时间集合，数据没做联网
        for(int i = 0; i < 20; i++) {
            // For i = 5 this builds "10:5-11:5" followed by the availability label, with minutes
            // not zero-padded. availability.get(i) needs the previous loop to have already added
            // at least i + 1 entries.
            String time = "10:" + i + "-11:" + i + availability.get(i);
            roomTimes.add(time);
        }
    }

    private void initViews() {
        titlebar.setTitle("订房");
        titlebar.setLeftImageResource(R.drawable.yoho_close);
        titlebar.setLeftLayoutClickListener(this);

        /**
         * 房间号列表
         */
        // recyclerview的adapter
        roomNumberAdapter = new RoomNumberAdapter();
        // Both lists use horizontal LinearLayoutManagers, so the twenty entries scroll sideways in
        // a single row.
        roomNumberAdapter.setItems(roomNumbers);
        // recyclerview布局管理器，水平方向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        mRvRoomNumber.setLayoutManager(linearLayoutManager);
        mRvRoomNumber.setAdapter(roomNumberAdapter);
        /**
         * 可行时间列表
         */
        roomTimeAdapter = new RoomNumberListAdapter();
        roomTimeAdapter.setItems(roomTimes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        mRvRoomTime.setLayoutManager(layoutManager);
        mRvRoomTime.setAdapter(roomTimeAdapter);
    }

    private void bindListeners() {
        // 选择房间日期
        mRlOrderRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // 预订，校验通过后关闭订房界面
        mBtnOrderRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only when both a room number and a time have been chosen.
                if (isSelectionValid()) {
                    finish();
                }
            }
        });

        // 点击选择房间号
        roomNumberAdapter.setOnItemSelectedListener(new RoomNumberAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The position indexes roomNumbers directly. The toast shows the choice, and the
                // text view keeps it for validation.
                ToastUtils.showToast(OrderRoomActivity.this, "选择的是：" + roomNumbers.get(position));
                mTvChooseRoom.setText(roomNumbers.get(position));
            }
        });

        // 点击选择房间时间
        roomTimeAdapter.setOnItemSelectedListener(new RoomNumberListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                ToastUtils.showToast(OrderRoomActivity.this, "选择的是：" + roomTimes.get(position));
                mTvChooseRoomTime.setText(roomTimes.get(position));
            }
        });
    }

    /**
     * The room text is checked before the time text, so when both are empty only the room prompt
     * is shown. Returns true only when both are non-empty, and text prefilled from the intent
     * counts as a selection.
     */
    private boolean isSelectionValid() {
        boolean ret = false;
        if (TextUtils.isEmpty(mTvChooseRoom.getText())) {
            ToastUtils.showToast(this, "请选择房间号");
        } else if (TextUtils.isEmpty(mTvChooseRoomTime.getText())) {
            ToastUtils.showToast(this, "请选择住房时间");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 弹出日历对话框选择订房日期
     */
    private void showDatePicker() {
        // 获取年月
        Calendar calendar = Calendar.getInstance();
        // Prints the year and the 1-based month to standard output only; the values are read again
        // below for the picker.
        System.out.println("年: " + calendar.get(Calendar.YEAR));
        System.out.println("月: " + (calendar.get(Calendar.MONTH) + 1));

        // 初始化日历样式
        DPTManager.getInstance().initCalendar(new DatePickerStyle());

        // The dialog is shown first, and its window content is then replaced by the picker view
        // built below.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        DatePicker datePicker = new DatePicker(this);
        // 定位到当前年月
        datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        // 单选模式
        datePicker.setMode(DPMode.SINGLE);
        // 选中日期后关闭对话框并显示所选日期
        datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                // The dialog is dismissed inside the callback, so one pick closes it. The date
                // string is shown exactly as the picker reports it.
                dialog.dismiss();
                setRoomDate(date);
            }
        });

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The picker fills the window's width and takes only the height it needs.
        dialog.getWindow().setContentView(datePicker, p);
        // 弹框位置
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's left area is handled here; any other view id falls through with no
        // action.
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_room);
        // loadIntentData must come first so the lists are filled before initViews hands them to
        // the adapters.
        loadIntentData();
        initViews();
        bindListeners();

    }

}
