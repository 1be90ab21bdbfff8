/*
 * Lists the operation records stored for the user whose name is saved under the "username"
 * preference. onCreate sets up the title bar, whose left area finishes the screen, then
 * loadRecords queries RecordDao, then setupRecyclerView builds the list. That order matters
 * because setupRecyclerView reads the records that loadRecords filled. recyList is a
 * binding-annotated field that Act_OpenRecord_ViewBinding assigns.
 */
package com.veltebex.topkeeper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.RecordDoorAdapter;
import com.veltebex.topkeeper.database.RecordDao;
import com.veltebex.topkeeper.model.OperationLogBean;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.view.DividerItemDecoration;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.List;

public class Act_OpenRecord extends BaseActivity {
    private TitleBar titleBar;

    @BindView(R.id.recyList)
    RecyclerView recyList;
    private String username;
    private List<OperationLogBean> records;

    private void loadRecords(){
        // The stored username is the key for the database lookup; whatever the preference holds is
        // passed through unchanged.
        username = PrefUtil.getStringPref("username");

        RecordDao recordDao = new RecordDao(BaseApplication.getAppContext());
        records = recordDao.getRecordsByUser(username);
        LogUtil.verboseWithTag("Act_OpenRecord", "recordList=" + records);
    }

    private void setupRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyList.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(R.drawable.divider);
        recyList.addItemDecoration(mDividerItemDecoration);
        // With no records, no adapter is attached and the list stays empty, but the layout manager
        // and divider are already set, so a later adapter would draw correctly.
        if (records==null||records.isEmpty()){
            return;
        }
        // The adapter gets the same list instance that loadRecords stored in the field.
        RecordDoorAdapter adapter=new RecordDoorAdapter(this, records);
        recyList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_openrecord);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.open_record));
        titleBar.setLeftImageResource(R.drawable.left_ac);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A fully transparent colour lets the layout behind the title bar show through.
        titleBar.setBackgroundColor(Color.parseColor("#00000000"));

        loadRecords();
        setupRecyclerView();
    }
}
