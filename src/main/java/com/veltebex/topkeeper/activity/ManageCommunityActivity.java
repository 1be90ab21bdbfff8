/*
 * Browses a three-tier hierarchy of communities, units and rooms in one ListView, and opens a room
 * screen when a room is picked. The level field records which tier the shared items list holds.
 * onItemSelected stores the chosen community or unit id and calls the next loader, while goBack
 * reloads the tier above or finishes at the top. Each loader runs a ManageCommunityDao query in a
 * BackgroundTask, replaces items only when the result is non-empty, then sets level, notifies the
 * adapter and retitles the bar. Search refetches the current tier and keeps only entries whose
 * tier name contains the typed term.
 */
package com.veltebex.topkeeper.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.database.BackgroundTask;
import com.veltebex.topkeeper.database.ManageCommunityDao;
import com.veltebex.topkeeper.model.ManageCommunityBean;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Both the title bar clicks and the search box callback arrive here, through onClick and
 * OnSearchClick.
 */
public class ManageCommunityActivity extends BaseActivity implements View.OnClickListener, IOnSearchClickListener {

    private final String TAG = "ManageCommunityActivity";

    /**
     * ManageCommunityActivity_ViewBinding assigns this field and mLvManageCommunity directly,
     * which is why both are package-visible rather than private.
     */
    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.lv_manage_community)
    ListView mLvManageCommunity;

    /**
     * Null until initAdapter runs; every handleResult calls notifyDataSetChanged on it.
     */
    private CommunityAdapter adapter;
    /**
     * Created once in initListeners and shown again on each right title bar click.
     */
    private SearchFragment searchBox;

    /**
     * Shared row list that each loader replaces and search clears and refills; the adapter and the
     * item click handler both index into it by list position.
     */
    private List<ManageCommunityBean> items = new ArrayList<>();
    /**
     * Starts at 0 and changes only after a loader gets a non-empty result, so it matches the rows
     * in items; updateTitle, bindView, onItemSelected, goBack, queryByLevel and addIfMatches all
     * switch on it.
     */
    private int level; // 当前的管理级别: 0社区, 1单元, 2房间
    /**
     * Set when a community row is tapped; loadUnits, loadRooms and searches at unit or room level
     * all reuse it.
     */
    private String communityId;
    /**
     * Taken from getBuildingId of the tapped unit row and passed with communityId to room queries.
     */
    private String unitId;

    /**
     * onCreate calls this after initListeners; the adapter is attached before loadCommunities so
     * handleResult has a non-null adapter to notify.
     */
    private void initAdapter() {
        adapter = new CommunityAdapter(this);
        mLvManageCommunity.setAdapter(adapter);
        loadCommunities();
    }

    /**
     * The title is set for level 0 here, before any data arrives.
     */
    private void initListeners() {
        mTitleBar.setLeftLayoutClickListener(this);

        mTitleBar.setRightLayoutClickListener(this);
        searchBox = SearchFragment.newInstance();
        searchBox.setOnSearchClickListener(this);

        updateTitle();

        mLvManageCommunity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.verboseWithTag(TAG, "点击的是：" + items.get(position));
                LogUtil.verboseWithTag(TAG, "当前级别是：" + level);
                // The position indexes items directly, which matches getItemId returning the
                // position.
                onItemSelected(position);
            }
        });
    }

    /**
     * Any level other than 0 or 1 falls through to the room title.
     */
    private void updateTitle() {
        switch (level) {
            case 0:
                mTitleBar.setTitle(getResources().getString(R.string.community));
                break;
            case 1:
                mTitleBar.setTitle(getResources().getString(R.string.unit));
                break;
            default:
                mTitleBar.setTitle(getResources().getString(R.string.room));
                break;
        }
    }

    /**
     * 加载所有的社区信息
     */
    private void loadCommunities() {
        // showLoading runs in onPreExecute and hideLoading at the end of handleResult, so the
        // indicator covers the whole query; doInBackground returns Object, which onResult casts
        // back to the list.
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Object doInBackground() {
                return queryCommunities();
            }

            protected List<ManageCommunityBean> queryCommunities() {
                Context context = getApplicationContext();
                // A new DAO is built for each query, from the application context.
                ManageCommunityDao dao = new ManageCommunityDao(context);
                return dao.getCommunities();
            }

            @Override
            protected void onResult(Object o) {
                @SuppressWarnings("unchecked")
                List<ManageCommunityBean> result = (List<ManageCommunityBean>) o;
                handleResult(result);
            }

            protected void handleResult(List<ManageCommunityBean> communities) {
                Log.d("aaaa", communities.toString());
                // On an empty result the previous rows and level stay. For example, going back
                // from units calls this: three communities replace the unit rows and set level 0,
                // but zero communities leave the unit rows and level 1 in place.
                if (!communities.isEmpty()) {
                    if (items.size() > 0) {
                        items.clear();
                    }
                    for (ManageCommunityBean oCommunity : communities) {
                        items.add(oCommunity);
                    }

                    // level is set only after items holds communities, so the next tap is read as
                    // a community choice.
                    level = 0;

                }

                // This runs after level is updated so bindView reads the name field of the new
                // tier.
                adapter.notifyDataSetChanged();
                updateTitle();
                hideLoading();
            }
        }.execute();
    }

    /**
     * 加载某个社区中的所有单元信息
     */
    private void loadUnits() {
        // Same flow as loadCommunities, querying the units of the communityId stored by
        // onItemSelected.
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Object doInBackground() {
                return queryUnits();
            }

            protected List<ManageCommunityBean> queryUnits() {
                Context context = getApplicationContext();
                ManageCommunityDao dao = new ManageCommunityDao(context);
                return dao.getBuildings(communityId);
            }

            @Override
            protected void onResult(Object o) {
                @SuppressWarnings("unchecked")
                List<ManageCommunityBean> result = (List<ManageCommunityBean>) o;
                handleResult(result);
            }

            protected void handleResult(List<ManageCommunityBean> units) {
                Log.d("aaaa", units.toString());
                if (!units.isEmpty()) {
                    if (items.size() > 0) {
                        items.clear();
                    }
                    for (ManageCommunityBean oUnit : units) {
                        items.add(oUnit);
                    }
                    // With an empty result level stays 0, so the list still shows communities and
                    // the next tap picks another community.
                    level = 1;
                }

                adapter.notifyDataSetChanged();
                updateTitle();
                hideLoading();
            }
        }.execute();
    }

    /**
     * 加载某个社区的某个单元的所有房间信息
     */
    private void loadRooms() {
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Object doInBackground() {
                return queryRooms();
            }

            protected List<ManageCommunityBean> queryRooms() {
                Context context = getApplicationContext();
                ManageCommunityDao dao = new ManageCommunityDao(context);
                // Rooms need both ids, so this only makes sense after a community and a unit were
                // tapped.
                return dao.getRooms(communityId, unitId);
            }

            @Override
            protected void onResult(Object o) {
                @SuppressWarnings("unchecked")
                List<ManageCommunityBean> result = (List<ManageCommunityBean>) o;
                handleResult(result);
            }

            protected void handleResult(List<ManageCommunityBean> rooms) {
                LogUtil.verboseWithTag(TAG, rooms.toString());
                if (!rooms.isEmpty()) {
                    if (items.size() > 0) {
                        items.clear();
                    }
                    for (ManageCommunityBean oRoom : rooms) {
                        items.add(oRoom);
                    }
                    LogUtil.verboseWithTag(TAG, "dataList 大小：" + items.size());
                    // From here on a tap opens a room instead of loading another list.
                    level = 2;
                }

                adapter.notifyDataSetChanged();
                updateTitle();
                hideLoading();
            }
        }.execute();
    }

    /**
     * Passes the room id to RoomActivity under the "room_id" key.
     */
    private void openRoom(String roomId) {
        Bundle data = new Bundle();
        data.putString("room_id", roomId);
        navigateTo(RoomActivity.class, data);
    }

    /**
     * Example: at level 0, tapping row 2 stores items.get(2).getCommunityId() and calls loadUnits;
     * level becomes 1 only if that community has units.
     */
    private void onItemSelected(int position) {
        switch (level) {
            case 0:
                // Community Selected
                communityId = items.get(position).getCommunityId();
                loadUnits();
                break;
            case 1:
                // Unit Selected
                unitId = items.get(position).getBuildingId();
                loadRooms();
                break;
            case 2:
                // Room Selected
                openRoom(items.get(position).getRoomId());
                break;
            default:
                break;
        }
    }

    /**
     * Both the system back key and the left title bar button call this. Level 2 reloads units with
     * the stored communityId, level 1 reloads communities, and level 0 closes the screen.
     */
    private void goBack() {
        switch (level) {
            case 0:
                finish();
                break;
            case 1:
                loadCommunities();
                break;
            case 2:
                loadUnits();
                break;
            default:
                break;
        }
    }

    /**
     * Shows no loading indicator and leaves level unchanged. Example: at level 1 with units "A1",
     * "B2", "A3", the term "A" leaves items holding A1 and A3.
     */
    private void search(final String searchTerm) {
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                // The rows are cleared on the UI thread before the query, so old rows vanish even
                // when nothing matches.
                if (items.size() > 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            protected Object doInBackground() {
                return queryMatches();
            }

            protected List<ManageCommunityBean> queryMatches() {
                Context context = getApplicationContext();
                ManageCommunityDao dao = new ManageCommunityDao(context);
                return queryByLevel(dao);
            }

            @Override
            protected void onResult(Object o) {
                @SuppressWarnings("unchecked")
                List<ManageCommunityBean> objects = (List<ManageCommunityBean>) o;
                handleResult(objects);
            }

            protected void handleResult(List<ManageCommunityBean> objects) {
                // queryByLevel returns null for a level outside 0 to 2; that case ends with an
                // empty list and the not-found toast.
                if (objects != null && objects.size() > 0) {
                    for (ManageCommunityBean oObject : objects) {
                        addIfMatches(oObject, searchTerm);
                    }
                }
                adapter.notifyDataSetChanged();

                LogUtil.verboseWithTag(TAG, "搜索后 dataList 大小：" + items.size());
                if (items.size() == 0) {
                    ToastUtils.showToast(ManageCommunityActivity.this,
                            R.string.not_found);
                }
            }
        }.execute();
    }

    /**
     * Refetches the whole current tier from the DAO, using the stored ids; the filtering happens
     * afterwards in addIfMatches.
     */
    private List<ManageCommunityBean> queryByLevel(ManageCommunityDao dao) {
        List<ManageCommunityBean> matches = null;
        switch (level) {
            case 0:
                matches = dao.getCommunities();
                break;
            case 1:
                matches = dao.getBuildings(communityId);
                break;
            case 2:
                matches = dao.getRooms(communityId, unitId);
                break;
            default:
                break;
        }
        return matches;
    }

    /**
     * Case-sensitive substring match on the name field of the current tier only.
     */
    private void addIfMatches(ManageCommunityBean item, String keyword) {
        switch (level) {
            case 0:
                if (item.getCommunityName().contains(keyword)) {
                    items.add(item);
                }
                break;
            case 1:
                if (item.getBuildingName().contains(keyword)) {
                    items.add(item);
                }
                break;
            case 2:
                if (item.getRoomName().contains(keyword)) {
                    items.add(item);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnSearchClick(String s) {
        search(s);
    }

    @Override
    public void onClick(View v) {
        // The left layout walks back one tier; the right layout opens the search box with the
        // search string as its title.
        switch (v.getId()) {
            case R.id.left_layout:
                goBack();
                break;
            case R.id.right_layout:
                searchBox.showFragment(getSupportFragmentManager(), getResources().getString(R.string.search));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_community);

        initListeners();
        initAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading indicator in case a load started by showLoading has not reached
        // handleResult yet.
        hideLoading();
    }

    /**
     * Inner, non-static class: getCount, getItem and bindView read the outer items and level, so
     * the list follows whatever the loaders last set.
     */
    class CommunityAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CommunityAdapter(Activity context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView and keeps the name TextView in a ViewHolder stored as the view's
         * tag, so findViewById runs only for newly inflated rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_community_list,
                        parent, false);
                vh = new ViewHolder();
                vh.nameText = (TextView) convertView
                        .findViewById(R.id.tv_community);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            bindView(vh, position);

            return convertView;
        }

        /**
         * For a level outside 0 to 2 nothing is set, and a recycled row keeps its old text.
         */
        private void bindView(ViewHolder vh, int position) {
            switch (level) {
                case 0:
                    vh.nameText.setText(items.get(position).getCommunityName());
                    break;
                case 1:
                    vh.nameText.setText(items.get(position).getBuildingName());
                    break;
                case 2:
                    vh.nameText.setText(items.get(position).getRoomName());
                    break;
                default:
                    break;
            }
        }

        class ViewHolder {
            TextView nameText;
        }

    }
}
