/*
 * Loads the announcements once, in onCreate: loadNotices calls ApiClient.fetchNotices with the
 * saved client id, and showNotices parses the reply into the notices list. NoticeAdapter shows
 * that list by reference, so it is refilled in place and the adapter is only told to redraw. A tap
 * goes through the adapter's item listener to the detail screen. A failed request or an unexpected
 * reply ends in a toast.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.NoticeAdapter;
import com.veltebex.topkeeper.model.NoticeBean;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notices of the user's communities, from the announcement endpoint (ApiClient.fetchNotices,
 * sent with the saved client id). A tap on a row opens Act_NoticeDetail with "name", "content" and
 * "start_date".
 * Reply: {"msg":"ok","data":{"announcement_list":[{"community_code","name","start_date","end_date","content"}]}}.
 */
public class Act_Notice extends BaseActivity {

    private static String TAG = "Act_Notice";

    /**
     * Shared with the adapter: it is cleared and refilled, never replaced, so the adapter keeps
     * seeing the same list.
     */
    private final List<NoticeBean> notices = new ArrayList<>();
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.community_message));
        titleBar.setLeftImageResource(R.drawable.left_ac);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setBackgroundColor(Color.parseColor("#F5F5F5"));

        RecyclerView noticeList = (RecyclerView) findViewById(R.id.rv_notice);
        noticeList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoticeAdapter(this, notices);
        // Only the clicked row's name, content and start date are passed on; its community code
        // and end date stay here.
        adapter.setOnItemClickListener(new NoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NoticeBean notice) {
                Intent intent = new Intent(Act_Notice.this, Act_NoticeDetail.class);
                intent.putExtra("name", notice.getName());
                intent.putExtra("content", notice.getContent());
                intent.putExtra("start_date", notice.getStartDate());
                startActivity(intent);
            }
        });
        noticeList.setAdapter(adapter);

        // Fetched once per creation; coming back to this screen does not reload it.
        loadNotices();
    }

    private void loadNotices() {
        showLoading();
        ApiClient.fetchNotices(new StringCallback() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                showNotices(response);
            }

            @Override
            public void onError(Call call, Exception e) {
                hideLoading();
                LogUtil.verboseWithTag(TAG, "announcements failed: " + e);
                ToastUtils.showToast(Act_Notice.this, R.string.check_network);
            }
        }, PrefUtil.getStringPref("client_id"));
    }

    /**
     * The reply is accepted only when msg is "ok" and data holds an announcement_list array;
     * otherwise a toast is shown and the current rows are kept.
     */
    private void showNotices(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            JSONObject data = reply.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("announcement_list");
            if (!"ok".equals(reply.optString("msg")) || list == null) {
                ToastUtils.showToast(this, R.string.server_not_react);
                return;
            }
            // Cleared only after the reply has been checked, so a rejected reply leaves the old
            // rows on screen.
            notices.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                NoticeBean notice = new NoticeBean();
                // Missing fields do not throw here, since optString is used; an element that is
                // not an object makes getJSONObject throw into the catch below.
                notice.setCommunityCode(item.optString("community_code"));
                notice.setName(item.optString("name"));
                notice.setStartDate(item.optString("start_date"));
                notice.setEndDate(item.optString("end_date"));
                notice.setContent(item.optString("content"));
                notices.add(notice);
            }
            adapter.notifyDataSetChanged();
            // An empty announcement_list is a valid reply: the list is emptied and a separate
            // no-notice toast is shown.
            if (notices.isEmpty()) {
                ToastUtils.showToast(this, R.string.no_notice);
            }
        } catch (JSONException e) {
            // A body that is not JSON at all ends here, with the same message as a rejected reply.
            ToastUtils.showToast(this, R.string.server_not_react);
        }
    }
}
