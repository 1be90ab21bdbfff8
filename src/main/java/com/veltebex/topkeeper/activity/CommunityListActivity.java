/*
 * Shows community names in a list. It loads every community from the local CommunityDao on a
 * background task and can narrow the list with a keyword from a search box opened in the title
 * bar. Both loads fill one shared name list that the adapter wraps directly, so each change is
 * followed by notifyDataSetChanged. A search always reloads all communities and filters them in
 * memory, rather than filtering the names already shown.
 */
package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.CommunityBean;
import com.veltebex.topkeeper.database.BackgroundTask;
import com.veltebex.topkeeper.database.CommunityDao;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search box callback, whose OnSearchClick(String) delivers the typed keyword.
 */
public class CommunityListActivity extends BaseActivity implements View.OnClickListener, IOnSearchClickListener {

    @BindView(R.id.lv_community)
    ListView mLvCommunity;

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;

    /**
     * The adapter holds this same list, so adding or clearing names here changes what the ListView
     * shows once it is notified.
     */
    private List<String> communityNames = new ArrayList<>();

    private ArrayAdapter adapter;
    private SearchFragment searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);

        // The search box is set up first and the list second. The list setup starts the initial
        // load, which needs the adapter to exist before results arrive.
        initSearchBox();
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading indicator in case the initial load is still running when the activity
        // is destroyed.
        hideLoading();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;

            case R.id.right_layout:
                // The search fragment is created once in initSearchBox and shown again on each tap
                // of the right title-bar area.
                searchBox.showFragment(getSupportFragmentManager(), getResources().getString(R.string.search));
                break;
        }
    }

    @Override
    public void OnSearchClick(String s) {
        searchCommunities(s);
    }

    private void searchCommunities(final String keyword) {
        new BackgroundTask<List<CommunityBean>>() {
            @Override
            protected void onPreExecute() {
                // Old results are cleared before the query starts, so a search that finds nothing
                // leaves an empty list rather than stale names.
                if (communityNames.size() > 0) {
                    communityNames.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected List<CommunityBean> doInBackground() {
                return queryCommunities();
            }

            @Override
            protected void onResult(List<CommunityBean> result) {
                filterCommunities(result);
            }

            protected List<CommunityBean> queryCommunities() {
                CommunityDao communityDao = new CommunityDao(getApplicationContext());
                return communityDao.findAllCommunities();
            }

            protected void filterCommunities(List<CommunityBean> communities) {
                if (null != communities && communities.size() > 0) {
                    for (CommunityBean community : communities) {
                        // An empty or null keyword keeps every name. Otherwise the match is a
                        // case-sensitive substring test: with "East Park" and "West Gate", keyword
                        // "Park" keeps only "East Park", while "park" keeps none and shows the
                        // not-found toast.
                        if (keyword == null || keyword.equals("")) {
                            communityNames.add(community.getCommunityName());
                        } else {
                            if (community.getCommunityName().contains(keyword)) {
                                communityNames.add(community.getCommunityName());
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (communityNames.size() == 0) {
                    ToastUtils.showToast(CommunityListActivity.this, R.string.not_found);
                }
            }
        }.execute();
    }

    private void initSearchBox() {
        mTitleBar.setLeftLayoutClickListener(this);
        mTitleBar.setRightLayoutClickListener(this);

        searchBox = SearchFragment.newInstance();
        searchBox.setOnSearchClickListener(this);
    }

    private void initListView() {
        // Wraps communityNames itself rather than a copy, which is why the tasks mutate that list
        // and then notify.
        adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, communityNames);
        mLvCommunity.setAdapter(adapter);
        loadAllCommunities();
    }

    private void loadAllCommunities() {
        new BackgroundTask<List<CommunityBean>>() {
            @Override
            protected void onPreExecute() {
                // This loading indicator is hidden again in addCommunities once results are in, or
                // in onDestroy.
                showLoading();
            }

            @Override
            protected List<CommunityBean> doInBackground() {
                return queryCommunities();
            }

            @Override
            protected void onResult(List<CommunityBean> result) {
                addCommunities(result);
            }

            protected List<CommunityBean> queryCommunities() {
                CommunityDao communityDao = new CommunityDao(getApplicationContext());
                return communityDao.findAllCommunities();
            }

            protected void addCommunities(List<CommunityBean> communities) {
                Log.d("aaaa",communities.toString());
                if (!communities.isEmpty()) {
                    for (CommunityBean community : communities) {
                        communityNames.add(community.getCommunityName());
                    }
                }
                adapter.notifyDataSetChanged();
                hideLoading();
            }
        }.execute();
    }
}
