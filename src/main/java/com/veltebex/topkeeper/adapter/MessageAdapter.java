/*
 * Binds a list of MessageDom to item_message rows, reusing recycled rows. It shows the formatted
 * send time and content, and loads the image only when the message has a non-empty image URL.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.MessageDom;
import com.veltebex.topkeeper.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows of one sender's messages: the time, the text and the attached image when there is one.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as passed in, so changes to the caller's list appear after notifyDataSetChanged.
     */
    private final List<MessageDom> messages;

    public MessageAdapter(Context context, List<MessageDom> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageDom getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when there is no recycled row to reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        MessageDom message = messages.get(position);
        ((TextView) view.findViewById(R.id.tv_msg_time)).setText(formatTime(message.getSendTime()));
        ((TextView) view.findViewById(R.id.tv_msg_content)).setText(message.getContent());
        ImageView image = (ImageView) view.findViewById(R.id.iv_msg_image);
        String url = message.getImageUrl();
        // Both branches set visibility, because a recycled row may come from a message that had an
        // image.
        if (url != null && !url.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            AppUtils.loadImageWithFallback(context, url, android.R.drawable.ic_menu_report_image, image);
        } else {
            image.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm:ss"; other text as it is.
     */
    private static String formatTime(String time) {
        // A null time shows as empty text.
        if (time == null) {
            return "";
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            // Text that fails to parse is shown unchanged.
            return time;
        }
    }
}
