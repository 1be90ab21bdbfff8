/*
 * Lets the user pick one device for a visitor pass from the signed-in user's stored devices, and
 * returns its serial to the caller. onCreate creates the lists, then loads visual intercom devices
 * and a whitelist of pass-device types from two DAOs into separate lists. It then merges them into
 * displayList through the keyword filters before the RecyclerView adapter is built over that list.
 * A search from the title bar's right button stores a keyword, refills displayList in place and
 * notifies the adapter. Tapping a row puts its serial under "dev_sn" in the result intent and
 * finishes; the info button opens the details screen instead.
 */
package com.veltebex.topkeeper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.DeviceListAdapter;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.DividerItemDecoration;
import com.veltebex.topkeeper.view.TitleBar;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Act_VisitorPassDevice extends BaseActivity implements View.OnClickListener, IOnSearchClickListener {

    private static String TAG = "Act_VisitorPassDevice";
    @BindView(R.id.title_bar)
    public TitleBar           title_bar;
    @BindView(R.id.recyList)
    public RecyclerView       recyList;
    private List<DevKeyBean>  deviceList;//可视对讲设备集合
    private List<AccessDevBean>  passList;//通行设备集合
    private List<Object>      displayList;//所有可用设备集合
    private DeviceListAdapter adapter;
    private SearchFragment searchBox;//搜索框
    /**
     * An empty keyword makes both filters add every loaded device, so the first list shown holds
     * everything.
     */
    private String keyword = "";//关键字

    /**
     * 判断可视对讲设备分类是否包含关键字
     */
    private boolean matchesDeviceType(int type) {
        // Substring match on the localized category name, so a keyword that is part of a category
        // name selects every device of that category.
        String typeName = getDeviceTypeName(type);
        return !"".equals(typeName) && typeName.contains(keyword);
    }

    /**
     * 判断通行设备分类是否包含关键字
     */
    private boolean matchesBleType(int type) {
        String typeName = getBleDeviceTypeName(type);
        return !"".equals(typeName) && typeName.contains(keyword);
    }

    /**
     * 根据通行设备的类型获取对应类型名称
     */
    private String getBleDeviceTypeName(int deviceType) {
        // Type values are 1-based positions in the array: deviceType 3 gives types[2]. Zero,
        // negatives or anything past the array length give "" and an error log, so such devices
        // can only match by name or serial.
        String[] types = getResources().getStringArray(R.array.ble_device_type_string);
        LogUtil.verboseWithTag(TAG, "types=" + Arrays.toString(types));
        String type = "";
        if (deviceType > 0 && deviceType <= types.length) {
            type = types[deviceType - 1];
        } else {
            LogUtil.errorWithTag(TAG, "Wrong Type：types=" + Arrays.toString(types));
        }
        return type;
    }

    /**
     * 根据可视对讲设备的类型获取对应类型名称
     */
    private String getDeviceTypeName(int deviceType) {
        String[] types = getResources().getStringArray(R.array.device_type_string);
        LogUtil.verboseWithTag(TAG, "types=" + Arrays.toString(types));
        // Only the eight codes 30 to 35, 40 and 41 map to names, read from types[0] to types[7] in
        // that order (33 gives types[3], 40 gives types[6]). Any other code, such as 36, gives "".
        // Mapped codes read by fixed index, so the array needs at least eight entries.
        return deviceType == 30 ? types[0] :
                deviceType == 31 ? types[1] :
                        deviceType == 32 ? types[2] :
                                deviceType == 33 ? types[3] :
                                        deviceType == 34 ? types[4] :
                                                deviceType == 35 ? types[5] :
                                                        deviceType == 40 ? types[6] :
                                                                deviceType == 41 ? types[7] : "";
    }

    /**
     * Must run before loadDevices and refreshList, which add to these lists without creating them.
     */
    private void initData() {
        deviceList = new ArrayList<>();
        passList = new ArrayList<>();
        displayList = new ArrayList<>();
        searchBox = SearchFragment.newInstance();//搜索框
        // This activity is the search listener passed here; its OnSearchClick(String) below takes
        // the keyword.
        searchBox.setOnSearchClickListener(this);
    }

    /**
     * 加载设备
     */
    private void loadDevices() {
        // Both DAOs are queried with the phone stored under the "username" preference. Results are
        // appended, not replaced, so a second call would list each device twice.
        AccessDeviceDao deviceDao = new AccessDeviceDao(this.getApplication());
        DeviceDao intercomDao = new DeviceDao(this.getApplication());
        String phone = PrefUtil.getStringPref("username");
        ArrayList<AccessDevBean> passDevices = deviceDao.findDevicesByUser(phone);
        ArrayList<DevKeyBean> intercoms = intercomDao.queryDevices(phone);
        // A null or empty result simply leaves the intercom list empty.
        if (intercoms != null && intercoms.size() > 0) {
            for (DevKeyBean devKeyBean:intercoms) {
                deviceList.add(devKeyBean);
            }
        }

        if (passDevices != null) {
            for (AccessDevBean bleDeviceBean:passDevices) {
                //只加载以下类型的通行设备
                int dev_type = bleDeviceBean.getDevType();
                // Pass devices with any other type code are dropped here and never reach the list
                // or the search.
                if (dev_type == 2 ||
                        dev_type == 8 ||
                        dev_type == 9 ||
                        dev_type == 12 ||
                        dev_type == 13 ||
                        dev_type == 15 ||
                        dev_type == 16 ||
                        dev_type == 19) {
                    passList.add(bleDeviceBean);
                }
            }
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // The same list object is cleared and refilled rather than replaced, because it is the one
        // handed to the adapter in initRecyclerView.
        if (displayList != null && displayList.size() > 0) {
            displayList.clear();
        }
        // Intercoms are added before pass devices, so they always appear first in the list.
        filterDevices();
        filterPasses();
        // An empty result shows the no-permission toast, whether it comes from no stored devices
        // or from a keyword with no match.
        if (displayList != null && displayList.size() == 0) {
            ToastUtils.showToast(this, R.string.no_permission);
        }
    }

    private void filterDevices() {
        if (deviceList != null && deviceList.size() > 0) {
            for (DevKeyBean devKeyBean:deviceList) {
                //过滤关键字
                if ("".equals(keyword) || keyword == null) {
                    displayList.add(devKeyBean);
                } else {
                    // String.contains is case-sensitive: keyword "A1" matches serial "XA12" but
                    // not "xa12". The category name is only consulted when neither name nor serial
                    // matches, so a device is added at most once.
                    if (devKeyBean.getDevName().contains(keyword) || devKeyBean.getDevSn().contains(keyword)) {
                        displayList.add(devKeyBean);
                    } else if (matchesDeviceType(devKeyBean.getDevType())) {
                        //如果上述两项都不匹配，则去到分类花名册里边取值进行判断
                        displayList.add(devKeyBean);
                    }
                }
            }
        }
    }

    private void filterPasses() {
        if (passList != null && passList.size() > 0) {
            for (AccessDevBean bleDeviceBean:passList) {
                //过滤关键字
                if ("".equals(keyword) || keyword == null) {
                    displayList.add(bleDeviceBean);
                } else {
                    // Same three-step match as filterDevices, but categories come from the 1-based
                    // pass-device type array.
                    if (bleDeviceBean.getDevName().contains(keyword) || bleDeviceBean.getDevSn().contains(keyword)) {
                        displayList.add(bleDeviceBean);
                    } else if (matchesBleType(bleDeviceBean.getDevType())) {
                        //如果上述两项都不匹配，则去到分类花名册里边取值进行判断
                        displayList.add(bleDeviceBean);
                    }
                }
            }
        }
    }

    private void initRecyclerView() {
        // This activity's onClick receives both title bar taps: the left one finishes, the right
        // one opens the search box.
        title_bar.setLeftLayoutClickListener(this);
        title_bar.setRightLayoutClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(android.support.v7.widget.LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
        recyList.setLayoutManager(layoutManager);//设置布局管理器
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);//添加分割线
        itemDecoration.setDrawable(R.drawable.divider);
        recyList.addItemDecoration(itemDecoration);

        if (displayList != null) {
            adapter = new DeviceListAdapter(this, displayList);
            adapter.setItemListener(new DeviceListAdapter.DeviceItemListener() {
                @Override
                public void onItemClick(View view, Object data, ImageView ivIcon, TextView tvText, TextView tvText1) {
                    //修改字体颜色和ImageView的图标
                    tvText.setTextColor(getResources().getColor(R.color.yoho_orange));
                    tvText1.setTextColor(getResources().getColor(R.color.yoho_orange));

                    // Puts the highlight back to grey after 300 ms. handleMessage casts the array
                    // back in the order icon, text, text, and what selects the grey icon of the
                    // item's kind: 0 yoho_device_grey (visual intercom), 1 yoho_device2_grey (pass).
                    Message msg = new Message();
                    msg.what = data instanceof DevKeyBean ? 0 : 1;
                    msg.obj = new Object[]{ivIcon, tvText, tvText1};
                    handler.sendMessageDelayed(msg, 300);
                    LogUtil.verboseWithTag(TAG, "data=" + data);
                    if (data instanceof AccessDevBean) {
                        AccessDevBean bleDeviceBean = (AccessDevBean) data;
                        // The result is put on the intent that launched this screen, so the caller
                        // reads the chosen serial from "dev_sn" in onActivityResult.
                        Intent intent = getIntent();
                        intent.putExtra("dev_sn", bleDeviceBean.getDevSn());
                        setResult(Activity.RESULT_OK, intent);
                        ivIcon.setImageResource(R.drawable.yoho_device2_orange);
                    } else if (data instanceof DevKeyBean) {
                        DevKeyBean deviceBean = (DevKeyBean) data;
                        Intent intent = getIntent();
                        intent.putExtra("dev_sn", deviceBean.getDevSn());
                        setResult(Activity.RESULT_OK, intent);
                        ivIcon.setImageResource(R.drawable.yoho_device_orange);
                    }
                    // Finishes right after setting the result; the grey reset posted above still
                    // reaches the handler 300 ms later.
                    finish();
                }

                @Override
                public void onExplainClick(Object data) {
                    //进入设备信息页面
                    LogUtil.verboseWithTag(TAG, "进入详情页：" + data);
                    // Slots are type label, serial, name and effective date, and intercoms send ""
                    // for the date. If data is neither bean type, all four stay null and are sent
                    // as null extras.
                    String[] infos = new String[4];
                    if (data instanceof AccessDevBean) {
                        AccessDevBean bleDeviceBean = (AccessDevBean) data;
                        infos[0] = getString(R.string.entrance_guard_machine);
                        infos[1] = bleDeviceBean.getDevSn();
                        infos[2] = bleDeviceBean.getDevName();
                        infos[3] = bleDeviceBean.getEffectiveDate();
                    } else if (data instanceof DevKeyBean) {
                        DevKeyBean deviceBean = (DevKeyBean) data;
                        infos[0] = getString(R.string.visual_interphone);
                        infos[1] = deviceBean.getDevSn();
                        infos[2] = deviceBean.getDevName();
                        infos[3] = "";
                    }
                    Intent intent = new Intent(current, Act_Device_Details.class);
                    intent.putExtra("type", infos[0]);
                    intent.putExtra("serial", infos[1]);
                    intent.putExtra("name", infos[2]);
                    intent.putExtra("effective_date", infos[3]);
                    startActivity(intent);
                }
            });
            recyList.setAdapter(adapter);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the three-element array built in onItemClick, cast back by position.
            Object[] objs = (Object[]) msg.obj;
            ((TextView) objs[1]).setTextColor(getResources().getColor(R.color.yoho_grey));//修改字体颜色
            ((TextView) objs[2]).setTextColor(getResources().getColor(R.color.yoho_grey));//修改字体颜色
            // A what value other than 0 or 1 leaves the icon as it is and only greys the text.
            switch (msg.what) {
                case 0:
                    ((ImageView) objs[0]).setImageResource(R.drawable.yoho_device_grey);//修改ImagView的图标
                    break;
                case 1:
                    ((ImageView) objs[0]).setImageResource(R.drawable.yoho_device2_grey);//修改ImagView的图标
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_visitor_pass_device);
        // Order matters: the lists are created, filled and filtered, and only then is the adapter
        // built over the filtered list.
        initData();
        loadDevices();
        refreshList();
        initRecyclerView();
    }

    /**
     * 搜索框回调
     */
    @Override
    public void OnSearchClick(String key) {
        // Any keyword refilters the devices already loaded without querying the database again,
        // and an empty keyword restores the full list.
        keyword = key;//获取关键字
        LogUtil.verboseWithTag(TAG, "keyword");
        refreshList();
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout://标题左边按钮
                LogUtil.verboseWithTag(TAG, "点击标题左边按钮");
                // Leaving this way sets no result, so the caller gets the default RESULT_CANCELED.
                finish();
                break;
            case R.id.right_layout://搜索框
                searchBox.showFragment(getSupportFragmentManager(), getResources().getString(R.string.search));
                break;

        }
    }
}
