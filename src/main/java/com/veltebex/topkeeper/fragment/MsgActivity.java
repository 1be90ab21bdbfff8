/*
 * Shows the messages stored between the logged-in user and the sender named in the "sender" intent
 * extra. The sender name becomes the title, and the left part of the title bar closes the screen.
 * Without a sender the list stays empty and the title bar keeps its default title and click
 * handling.
 */
package com.veltebex.topkeeper.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.adapter.MessageAdapter;
import com.veltebex.topkeeper.database.ContactDao;
import com.veltebex.topkeeper.model.MessageDom;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity {

    /**
     * Each instance has its own list and adapter.
     */
    MessageAdapter adapter;
    private List<MessageDom> messages;
    private ListView listView;
    /**
     * Filled from the title_bar view by MsgActivity_ViewBinding and cleared by its unbind(). It is
     * not private so that class can assign it.
     */
    @BindView(R.id.title_bar)
    public TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msglist);
        String from =getIntent().getStringExtra("sender");
        listView=(ListView) this.findViewById(R.id.msg_list);

        // A missing extra only logs. messages and adapter then stay null.
        if (from == null) LogUtil.verbose("no msg");
        else {
            messages = new ArrayList<>();
            ContactDao contactDao = new ContactDao(BaseApplication.getAppContext());
            // Messages are looked up by the stored "username" preference and the sender, in that
            // order.
            messages.addAll(contactDao.getMessages(PrefUtil.getStringPref("username"),
                    from));
            adapter = new MessageAdapter(this, messages);
            listView.setAdapter(adapter);
            titleBar.setTitle(from);
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
