/*
 * Lists room numbers and time slots for the date received in the "order_date" extra, and lets the
 * user pick one of each. onCreate calls loadData before initViews, so the adapters get
 * already-filled lists, and calls bindListeners last, because it uses the adapters that initViews
 * creates. Selecting an item copies its text into the matching text view. Once both texts are
 * non-empty, the order button opens OrderRoomActivity carrying the date, room and time texts.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.RoomNumberAdapter;
import com.veltebex.topkeeper.adapter.RoomNumberListAdapter;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 订房列表界面
 * 显示上一界面选择的日期，选择房间号和住房时间后点击预订，打开订房界面
 */
public class OrderRoomListActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.title_bar) public TitleBar titlebar;
    @BindView(R.id.tv_room_date) TextView mTvRoomDate;
    @BindView(R.id.rl_choose_room) RelativeLayout mRlChooseRoom;
    @BindView(R.id.tv_choose_room) TextView mTvChooseRoom;
    @BindView(R.id.rv_room_number) RecyclerView mRvRoomNumber;
    @BindView(R.id.rl_room_time) RelativeLayout mRlRoomTime;
    @BindView(R.id.tv_choose_room_time) TextView mTvChooseRoomTime;
    @BindView(R.id.rv_room_time) RecyclerView mRvRoomTime;
    @BindView(R.id.btn_order_room) Button mBtnOrderRoom;

    private RoomNumberAdapter roomNumberAdapter;
    private RoomNumberListAdapter roomTimeAdapter;

    /**
     * The item listeners index these lists with the adapter's reported position, so the lists must
     * match what the adapters show.
     */
    private List<String> roomNumbers = new ArrayList<>();
    private List<String> roomTimes = new ArrayList<>();
    private List<String> availability = new ArrayList<>();

    private void initViews() {
        titlebar.setTitle("订房日期");
        titlebar.setLeftImageResource(R.drawable.yoho_close);
        titlebar.setLeftLayoutClickListener(this);

        /**
         * 房间号列表
         */
        // recyclerview的adapter
        roomNumberAdapter = new RoomNumberAdapter();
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

    /**
     * 加载数据
     */
    private void loadData() {
        // 上一个界面传来的订房日期
        String roomDate = getIntent().getStringExtra("order_date");
        // Unlike OrderRoomActivity, this sets the date even when the extra is missing.
        // getStringExtra then returns null, and setText(null) leaves the view empty.
        mTvRoomDate.setText(roomDate);
        // 房间号，数据没做联网
        for(int i = 0; i < 20; i++) {
            // The number is built by concatenation: i = 0 gives "2000" and i = 19 gives "20019".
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
            // Needs availability filled first. For example, i = 3 gives "10:3-11:3" followed by
            // the label.
            String time = "10:" + i + "-11:" + i + availability.get(i);
            roomTimes.add(time);
        }
    }

    private void bindListeners() {
        // 预订，带上所选房间号和时间打开订房界面
        mBtnOrderRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a selection is missing, only a toast appears. On success this screen stays
                // open under OrderRoomActivity, since finish is not called.
                if (isSelectionValid()) {
                    Intent intent = new Intent(OrderRoomListActivity.this, OrderRoomActivity.class);
                    // These keys must match what OrderRoomActivity reads.
                    intent.putExtra("order_date", mTvRoomDate.getText());
                    intent.putExtra("room_number", mTvChooseRoom.getText());
                    intent.putExtra("room_time", mTvChooseRoomTime.getText());
                    startActivity(intent);
                }
            }
        });

        // 点击选择房间号
        roomNumberAdapter.setOnItemSelectedListener(new RoomNumberAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The position indexes roomNumbers directly. The text view keeps the choice for
                // the validation check.
                ToastUtils.showToast(OrderRoomListActivity.this, "选择的是：" + roomNumbers.get(position));
                mTvChooseRoom.setText(roomNumbers.get(position));
            }
        });

        // 点击选择房间时间
        roomTimeAdapter.setOnItemSelectedListener(new RoomNumberListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                ToastUtils.showToast(OrderRoomListActivity.this, "选择的是：" + roomTimes.get(position));
                mTvChooseRoomTime.setText(roomTimes.get(position));
            }
        });
    }


    /**
     * The room is checked first, so with both texts empty only the room prompt appears. Returns
     * true only when both texts are non-empty.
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

    @Override
    public void onClick(View view) {
        // Only the title bar's left area is handled; it closes this screen.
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
        setContentView(R.layout.activity_room_list);
        // loadData must precede initViews, because only loadData fills the lists that setItems
        // hands to the adapters.
        loadData();
        initViews();
        bindListeners();
    }

}
