/*
 * Lists the names of the plain files in a record folder on external storage, lets the user filter
 * them by a search term, and shares a tapped file. Both the initial load and each search read the
 * folder in a BackgroundTask through listRecordFiles. Their result handlers write into
 * recordNames, which listAdapter displays. onCreate creates the search fragment before
 * bindListeners registers on it, and initList creates the adapter that later searches refresh.
 */
package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.database.BackgroundTask;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.ShareUtils;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordManageActivity extends BaseActivity implements IOnSearchClickListener,
        View.OnClickListener {

    private SearchFragment searchBox;
    private ArrayAdapter<String> listAdapter;

    // 存放开门记录文件名的列表
    private List<String> recordNames = new ArrayList<String>();

    @BindView(R.id.title_bar) public TitleBar titleBar;
    @BindView(R.id.lv_record_manage) ListView mLvRecordManage;

    /**
     * 按关键字筛选开门记录文件，并刷新列表
     */
    private void searchRecords(final String query) {
        // Each search rereads the whole folder instead of filtering the current list, so a new
        // term is matched against every file, not against the previous results.
        BackgroundTask<List<String>> task = new BackgroundTask<List<String>>() {
            @Override
            protected List<String> doInBackground() {
                return listRecordFiles();
            }

            @Override
            protected void onResult(List<String> strings) {
                onSearchResults(strings);
            }

            protected void onSearchResults(List<String> fileNames) {
                hideLoading();
                if (fileNames != null) {
                    if (fileNames.size() > 0) {
                        for (String fileName: fileNames) {
                            // Matching is a case-sensitive substring test, so an empty query
                            // matches every name.
                            if (fileName.contains(query)) {
                                recordNames.add(fileName);
                            }
                        }
                    }
                    // 刷新列表
                    listAdapter.notifyDataSetChanged();
                    LogUtil.verboseWithTag("RecordManageActivity",
                            "搜索后 dataList 大小：" + recordNames.size());
                    // A null result, which occurs when the folder is missing, skips the refresh
                    // and this toast and leaves the list as onPreExecute emptied it.
                    if (recordNames.size() == 0) {
                        ToastUtils.showToast(RecordManageActivity.this, R.string.not_found);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                // 如果文件名列表有数据，先清空文件名列表
                if (recordNames.size() > 0) {
                    recordNames.clear();
                    listAdapter.notifyDataSetChanged();
                }
                showLoading();
            }
        };
        task.execute();
    }

    private void bindListeners() {
        searchBox.setOnSearchClickListener(this);
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);

        mLvRecordManage.setOnItemClickListener(new
               AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // 根据SD卡路径和记录文件名找到File对象并分享
                String fullName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VelteBexOpenRecordData/" +
                        recordNames.get(position);
                File file = new File(fullName);
                if (file.exists()) {
                    ShareUtils.shareFile(RecordManageActivity.this, file);
                }
            }
        });

    }

    private void initSearchBox() {
        searchBox = SearchFragment.newInstance();
    }

    private void initList() {
        // ArrayAdapter keeps a reference to recordNames, so changes to that list appear after
        // notifyDataSetChanged.
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, recordNames);
        BackgroundTask<List<String>> task = new BackgroundTask<List<String>>() {
            @Override
            protected List<String> doInBackground() {
                return listRecordFiles();
            }

            @Override
            protected void onResult(List<String> strings) {
                onRecordsLoaded(strings);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            // Replaces the whole list with the folder's contents. A null result leaves the list
            // unchanged.
            protected void onRecordsLoaded(List<String> fileNames) {
                hideLoading();
                if (fileNames != null) {
                    recordNames.clear();
                    recordNames.addAll(fileNames);
                    listAdapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
        mLvRecordManage.setAdapter(listAdapter);
    }

    /**
     * Returns null when the folder does not exist. Otherwise it returns the names of the folder's
     * plain files, skipping subfolders; the list is empty when there are none, or when listFiles
     * returns null, for example on an I/O error.
     */
    private List<String> listRecordFiles() {
        final File externalStoragePublicDirectory = Environment.getExternalStorageDirectory();
        File file = new File(externalStoragePublicDirectory, "VelteBexOpenRecordData");
        List<String> fileNames = null; // 放的是文件名
        if (!file.exists()) {
            LogUtil.verboseWithTag("RecordManageActivity", "文件夹不存在");
        } else {
            fileNames = new ArrayList<String>();
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        String fileName = f.getName();
                        fileNames.add(fileName);
                        LogUtil.verboseWithTag("RecordManageActivity", "文件名：" + fileName);
                    }
                }
            }
        }
        return fileNames;
    }

    @Override
    public void OnSearchClick(String query) {
        searchRecords(query);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                searchBox.showFragment(getSupportFragmentManager(), getResources().getString(R.string.search));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_manage);

        initSearchBox();
        bindListeners();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading indicator, which a still-running task may have shown.
        hideLoading();
    }
}
