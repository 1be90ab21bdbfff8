/*
 * Shows a fixed list of entries from the string array resource rent, one row each, and opens
 * ManageCommunityActivity when any row is tapped. The row position is not passed on, so every row
 * leads to the same screen. The title bar's left area closes the screen through onClick.
 * RentActivity_ViewBinding fills the fields marked @BindView from the layout.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.BaseDeviceAdapter;
import com.veltebex.topkeeper.adapter.CommonViewHolder;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class RentActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.lv_rent)
    ListView mLvRent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because initRentList and initTitleBar use mLvRent and mTitleBar,
        // which are views of this layout.
        setContentView(R.layout.activity_rent);
        initRentList();
        emptyHook();
        initTitleBar();
    }

    private void emptyHook() {

    }

    private void initTitleBar() {
        mTitleBar.setLeftLayoutClickListener(this);
    }

    private void initRentList() {
        List<String> rentList = new ArrayList<>();
        String[] rents = getResources().getStringArray(R.array.rent);
        for (int i = 0; i < rents.length; i++) {
            rentList.add(rents[i]);
        }
        // Each row uses the community list item layout and puts its string in tv_community.
        mLvRent.setAdapter(new BaseDeviceAdapter<String>(this, rentList, R.layout.item_community_list) {
            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                holder.setText(R.id.tv_community, item);
            }
        });
        mLvRent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openManageCommunity();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only left_layout is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    private void openManageCommunity() {
        Intent intent = new Intent(this, ManageCommunityActivity.class);
        startActivity(intent);
    }
}
