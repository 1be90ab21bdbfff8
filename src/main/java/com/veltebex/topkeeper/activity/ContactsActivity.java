/*
 * Shows one row per sender of the stored user's messages, reloaded from ContactDao on every
 * onResume into a list the adapter wraps. Each row shows sender, formatted time and content, with
 * the name in bold while read is 0. A tap marks that sender read in the DAO before MsgActivity
 * opens, and the reload on return drops the bold.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.BaseDeviceAdapter;
import com.veltebex.topkeeper.adapter.CommonViewHolder;
import com.veltebex.topkeeper.database.ContactDao;
import com.veltebex.topkeeper.fragment.MsgActivity;
import com.veltebex.topkeeper.model.MessageDom;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.view.TitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The senders of the saved user's messages (ContactDao), newest conversation first, with the latest
 * message; senders with unread messages in bold. A tap marks that sender's messages read and opens
 * MsgActivity with "sender". Reloads whenever it comes to the front.
 */
public class ContactsActivity extends BaseActivity {

    /**
     * The adapter's backing list, refilled in place by onResume, so row positions match click
     * positions.
     */
    private final List<MessageDom> contacts = new ArrayList<>();
    private BaseDeviceAdapter<MessageDom> adapter;
    private ContactDao contactDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contacts);
        // Created once; it serves both the click handler and every reload.
        contactDao = new ContactDao(BaseApplication.getAppContext());

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.messages));
        titleBar.setLeftImageResource(R.drawable.left_ac);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setBackgroundColor(Color.parseColor("#F5F5F5"));

        ListView listView = (ListView) findViewById(R.id.lv_contacts);
        listView.setAdapter(adapter = new BaseDeviceAdapter<MessageDom>(this, contacts, R.layout.item_frag_contactslist) {
            @Override
            public void convert(CommonViewHolder holder, MessageDom item, int position) {
                holder.setText(R.id.frag_msg_name, item.getSender());
                holder.setText(R.id.frag_msg_time, formatTime(item.getSendTime()));
                holder.setText(R.id.frag_msg_info, item.getContent());
                ((TextView) holder.findView(R.id.frag_msg_name))
                        .setTypeface(null, item.getRead() == 0 ? Typeface.BOLD : Typeface.NORMAL);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sender = contacts.get(position).getSender();
                // Marked read before MsgActivity opens. The visible bold changes only when
                // onResume reloads the list on return.
                contactDao.markRead(PrefUtil.getStringPref("username"), sender);
                Intent intent = new Intent(ContactsActivity.this, MsgActivity.class);
                intent.putExtra("sender", sender);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        contacts.clear();
        // Runs on first show and on every return, so the list always reflects the DAO at that
        // moment.
        contacts.addAll(contactDao.getContacts(PrefUtil.getStringPref("username")));
        adapter.notifyDataSetChanged();
    }

    /**
     * "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm:ss"; other text as it is.
     */
    private static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
