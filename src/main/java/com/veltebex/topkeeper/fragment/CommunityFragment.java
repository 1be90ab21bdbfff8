/*
 * Builds the community home screen: a picture banner, an eight-item menu grid, a SIP call field
 * and two bottom advert images. onCreateView binds the views first, then fills the grid, wires the
 * call button and requests adverts from the server. Bundled images are shown until advert URLs
 * arrive. Grid position i shows menuIcons[i] and titles.get(i), and a click is dispatched by the
 * same position, so these three orderings must stay aligned. Device type 12 turns the last item
 * into a rent entry in both the icon and the title. The grid redraws on resume and on a message
 * broadcast, so the unread marker on the messages item follows ContactDao.
 */
package com.veltebex.topkeeper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.Act_BlackList;
import com.veltebex.topkeeper.activity.Act_Notice;
import com.veltebex.topkeeper.activity.Act_OpenRecord;
import com.veltebex.topkeeper.activity.Act_Setting;
import com.veltebex.topkeeper.activity.Act_VisitorPass;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.activity.ContactsActivity;
import com.veltebex.topkeeper.activity.RentActivity;
import com.veltebex.topkeeper.adapter.BaseDeviceAdapter;
import com.veltebex.topkeeper.adapter.CommonViewHolder;
import com.veltebex.topkeeper.database.ContactDao;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.ViewPagerBarnner;
import com.veltebex.vphone.api.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;

public class CommunityFragment extends BaseFragment {

    private String tag = "CommunityFragment";
    private Activity activity;
    private ViewPagerBarnner banner;
    private GridView gridView;
    private ImageView bottomAdv1, bottomAdv2;
    private List<Integer> bannerImages = new ArrayList<>();
    private List<String> topAdUrls = new ArrayList<>();
    private List<String> bottomAdUrls = new ArrayList<>();
    /**
     * Per-instance array in grid order. It holds eight entries that pair with the eight titles
     * from loadTitles().
     */
    private int[] menuIcons = {
            R.drawable.main_pwd_open_door,
            R.drawable.main_notice,
            R.drawable.main_contact_property,
            R.drawable.main_door_voice,
            R.drawable.main_open_record,
            R.drawable.main_record,
            R.drawable.yoho_setting,
            R.drawable.main_more
    };
    private ArrayList<String> titles;
    private BaseDeviceAdapter gridAdapter;
    private EditText callSipInput;
    private Button callButton;

    /**
     * Runs from bindViews() before setupGrid(), so the swapped icon is already in place when the
     * adapter first draws. Only device type 12 changes anything.
     */
    private void updateMenuIcons() {
        switch (DeviceTypeUtil.getDeviceType()) {
            case 12:
                menuIcons[7] = R.drawable.ic_rent;
                break;
        }
    }

    /**
     * Needs bindViews() to have set activity, banner, gridView and titles. The four bundled banner
     * images are shown until loadAdvertisements() supplies remote ones.
     */
    private void setupGrid() {
        bannerImages.add(R.drawable.banner1);
        bannerImages.add(R.drawable.banner2);
        bannerImages.add(R.drawable.banner3);
        bannerImages.add(R.drawable.banner4);
        banner.setImageResources(bannerImages);
        loadTitles();
        // The adapter gets the same titles list that loadTitles() just filled, so the grid shows
        // eight items.
        gridView.setAdapter(gridAdapter = new BaseDeviceAdapter<String>(activity, titles, R.layout.item_gridview_main) {

            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                holder.setText(R.id.tv_item, titles.get(position));
                holder.setImageResource(R.id.iv_item, menuIcons[position]);
                switch (position) {
                    // Position 5 is the messages item. Its unread marker is INVISIBLE rather than
                    // GONE when there is nothing unread, so the item layout keeps its size. It is
                    // rechecked on every redraw.
                    case 5:
                        try {
                            if (messageDao.hasUnread()) {
                                holder.findView(R.id.unread_number).setVisibility(View.VISIBLE);
                            } else {
                                holder.findView(R.id.unread_number).setVisibility(View.INVISIBLE);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        navigateTo(Act_VisitorPass.class);
                        break;
                    case 1:
                        navigateTo(Act_Notice.class);
                        break;
                    case 2:
                        ToastUtils.showToast(activity, R.string.no_property_info);
                        break;
                    case 3:
                        navigateTo(Act_BlackList.class);
                        break;
                    case 4:
                        navigateTo(Act_OpenRecord.class);
                        break;
                    // Started through the host activity, so the result goes to the activity's
                    // onActivityResult with request code 0, not to this fragment.
                    case 5:
                        activity.startActivityForResult(new Intent(activity, ContactsActivity.class), 0);
                        break;
                    case 6:
                        navigateTo(Act_Setting.class);
                        break;
                    case 7:
                        onMoreClicked();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only device type 12 navigates, to RentActivity. Type 9 and every other type show the same
     * "open yet" toast.
     */
    private void onMoreClicked() {
        switch (DeviceTypeUtil.getDeviceType()) {
            case 9:
                ToastUtils.showToast(activity, R.string.open_yet);
                break;
            case 12:
                navigateTo(RentActivity.class);
                break;
            default:
                ToastUtils.showToast(activity, R.string.open_yet);
                break;
        }
    }

    private void setupCallButton() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input becomes the user part of a SIP URI at the video server of the
                // settings. Empty input is not rejected before the call.
                String sip = callSipInput.getText().toString().trim();
                // For example, input " 1001 " with server host H and port P gives "sip:1001@H:P".
                String sipUri = "sip:" + sip + "@" + ConfigManager.getInstance().getVideoServerIp() + ":"
                        + ConfigManager.getInstance().getVideoServerPort();
                // The caller identity passed with the call is the stored "username" preference.
                LinphoneManager.getInstance().newOutgoingCall(sipUri, PrefUtil.getStringPref("username"));
            }
        });
    }

    /**
     * Sends two independent requests, for the top banner and the bottom adverts, both with the
     * stored client_id. Their responses can arrive in either order and each updates only its own
     * views. A failed request is only logged, and the bundled images stay.
     */
    private void loadAdvertisements() {

        final String clientId = PrefUtil.getStringPrefFromContext("client_id", activity);
        LogUtil.verbose("clientId=" + clientId);
        com.veltebex.topkeeper.util.ApiClient.fetchHomeBanner(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response can arrive after the user has left, so a missing or finishing
                    // activity drops it without touching any view.
                    if (activity == null || activity.isFinishing()) return;
                    LogUtil.verbose("result=" + response);
                    JSONObject object = new JSONObject(response);
                    // optString returns "" when "msg" is absent, so any reply other than "ok" is
                    // ignored without an exception.
                    if (object.optString("msg").equals("ok")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            // An empty data object leaves the current banner as it is.
                            if (data.length() == 0) return;
                            JSONArray arr = data.optJSONArray("advertisement_list");
                            // Clearing first stops a repeated response from appending a second
                            // copy of the URLs.
                            if (topAdUrls.size() > 0) topAdUrls.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                // Only adverts that AppUtils.isWithinDateRange accepts contribute.
                                // Each one adds all of its image links in order, so two valid
                                // adverts with 2 and 1 links give 3 URLs.
                                if (AppUtils.isWithinDateRange(obj)) {
                                    JSONArray picArray = obj.optJSONArray("image_link_list");
                                    if (picArray == null || picArray.length() == 0) continue;
                                    for (int j = 0; j < picArray.length(); j++) {
                                        String picUrl = picArray.getString(j);
                                        topAdUrls.add(picUrl);
                                        LogUtil.verbose("image_link_list=" + picUrl);
                                    }
                                }
                            }
                            // With no usable URLs the banner keeps what it already shows instead
                            // of being set to an empty list.
                            if (topAdUrls.size() == 0) return;
                            banner.setImageUrls(topAdUrls);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.verbose("获取数据失败，arg1=" + e);
            }
        }, clientId);
        ApiClient.fetchBottomAdvert(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    if (activity == null || activity.isFinishing()) return;
                    LogUtil.verbose("result=" + response);
                    JSONObject object = new JSONObject(response);
                    if (object.optString("msg").equals("ok")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            if (data.length() == 0) return;
                            JSONArray arr = data.optJSONArray("advertisement_list");
                            // Same parsing as the top banner, but only the first two URLs are
                            // used.
                            if (bottomAdUrls.size() > 0) bottomAdUrls.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                if (AppUtils.isWithinDateRange(obj)) {
                                    JSONArray picArray = obj.optJSONArray("image_link_list");
                                    if (picArray == null || picArray.length() == 0) continue;
                                    for (int j = 0; j < picArray.length(); j++) {
                                        String picUrl = picArray.getString(j);
                                        bottomAdUrls.add(picUrl);
                                        LogUtil.verbose("bottom,image_link_list=" + picUrl);
                                    }
                                }
                            }
                            // For example, 3 URLs put the first in bottomAdv1 (fallback banner2)
                            // and the second in bottomAdv2 (fallback banner3) and drop the third.
                            // A single URL updates only bottomAdv1.
                            if (bottomAdUrls.size() > 0) {
                                if (bottomAdv1 != null)
                                    AppUtils.loadImageWithFallback(activity, bottomAdUrls.get(0), R.drawable.banner2, bottomAdv1);
                                if (bottomAdUrls.size() > 1) {
                                    if (bottomAdv2 != null)
                                        AppUtils.loadImageWithFallback(activity, bottomAdUrls.get(1), R.drawable.banner3, bottomAdv2);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.verbose("获取数据失败，arg1=" + e);
            }
        }, clientId);
    }

    /**
     * Appends eight titles in the order the click switch expects. It relies on titles being the
     * fresh list created in bindViews().
     */
    private void loadTitles() {
        titles.add(DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.authorize_visitor));
        titles.add(DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.community_message));
        titles.add(DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.contact_tenement));
        titles.add(DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.door_video));
        titles.add(DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.open_record));
        titles.add(DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.messages));//messages
        titles.add(DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.setting));
        titles.add(DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.community_more));
        // Must come after the eight adds, because set(7) needs index 7 to exist.
        applyRentTitle();
    }

    /**
     * Must run first in onCreateView, since every later step reads activity, the views, titles or
     * messageDao set here.
     */
    private void bindViews(View view) {
        activity = this.getActivity();
        callSipInput = (EditText) view.findViewById(R.id.et_callsip);
        callButton = (Button) view.findViewById(R.id.bt_callout);
        banner = (ViewPagerBarnner) view.findViewById(R.id.vpb);
        gridView = (GridView) view.findViewById(R.id.gv_main);
        bottomAdv1 = (ImageView) view.findViewById(R.id.iv_bottom_adv1);
        bottomAdv2 = (ImageView) view.findViewById(R.id.iv_bottom_adv2);
        // A new list on each view creation, so loadTitles() starts from empty.
        titles = new ArrayList<>();
        messageDao = new ContactDao(BaseApplication.getAppContext());
        updateMenuIcons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_community, container, false);
        bindViews(rootView);
        // Order matters: the grid needs the bound views and the advert callbacks write into banner
        // and the bottom images.
        setupGrid();
        setupCallButton();
        loadAdvertisements();

        return rootView;
    }

    /**
     * Does nothing until setupGrid() has created the adapter. A redraw re-runs convert(), which
     * rechecks the unread state.
     */
    public void refreshGrid() {
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    private void applyRentTitle() {
        switch (DeviceTypeUtil.getDeviceType()) {
            case 12:
                // Replaces the last title, "more", so it matches the rent icon set in
                // updateMenuIcons().
                titles.set(7, DeviceTypeUtil.getString(activity.getApplicationContext(), R.string.rent));
                break;
        }
    }

    /**
     * Assigned in bindViews() and read by the adapter's convert() for the unread marker.
     */
    private ContactDao messageDao;

    /**
     * Redraws the grid when the message action arrives, so the unread marker updates while the
     * screen is visible. Registration happens in onStart(), after onCreateView has created
     * gridAdapter.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.verbose("contacts: " + action);
            // The action is compared without regard to case.
            if (action.equalsIgnoreCase("com.intelligoo.activity.TimerMsgReceiver.MSG_REC_Extra")) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Matches only the single action the receiver checks for.
     */
    private IntentFilter messageFilter = new IntentFilter("com.intelligoo.activity.TimerMsgReceiver.MSG_REC_Extra");

    /**
     * Registration here is paired with unregisterReceiver in onStop(). Unregistering a receiver that
     * was not registered throws IllegalArgumentException.
     */
    @Override
    public void onStart() {
        super.onStart();
        activity.registerReceiver(messageReceiver, messageFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        // Redrawing on resume updates the unread marker after returning from ContactsActivity.
        refreshGrid();
        super.onResume();
    }
}
