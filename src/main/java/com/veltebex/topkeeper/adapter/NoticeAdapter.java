/*
 * Shows notices in a RecyclerView, one row per NoticeBean with its title and its start date split
 * into a date text and a time text. Every row view uses this adapter as its click listener.
 * onBindViewHolder stores the row's NoticeBean as the view tag, and onClick reads that tag back to
 * pass the notice to the registered OnItemClickListener. The date field is shared by all rows and
 * holds the most recently parsed start date.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.NoticeBean;
import com.veltebex.topkeeper.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, NoticeBean notice);
    }

    private OnItemClickListener itemClickListener = null;
    private List<NoticeBean> notices;
    private Context context;
    private SimpleDateFormat dateTimeFormat, dateFormat, timeFormat;
    private Calendar calendar;
    /**
     * Starts as the construction time, so a row that fails to parse before any row has succeeded
     * shows that moment. Each successful parse overwrites it.
     */
    private Date date;

    public NoticeAdapter(Context context, List<NoticeBean> notices) {
        this.context = context;

        this.notices = notices;

        // Start dates arrive as 14 digits for year, month, day, hour, minute and second. They are
        // shown again as "yyyy-MM-dd" and "HH:mm:ss" texts.
        dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        calendar = Calendar.getInstance();
        date = calendar.getTime();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.recyclerview_notice_list_item, parent, false);
        // One listener serves every row. The clicked row is identified only by its tag, which
        // onBindViewHolder sets.
        v.setOnClickListener(this);
        return new NoticeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NoticeViewHolder holder = (NoticeViewHolder) viewHolder;
        NoticeBean n = notices.get(position);
        String code = n.getCommunityCode();
        String title = n.getName();
        String rawStartDate = n.getStartDate();
        String rawEndDate = n.getEndDate();
        String content = n.getContent();

        String startDate, startTime;

        // Parse the server date into separate date and time texts
        try {
            // Null becomes an empty string, so a missing value goes through the same
            // ParseException handling as a malformed one.
            date = dateTimeFormat.parse(rawStartDate == null ? "" : rawStartDate);
            startDate = dateFormat.format(date);
            startTime = timeFormat.format(date);
        } catch (ParseException e) {
            // A missing start date fails here too. The fallback texts come from whichever row last
            // parsed, so this row can show another notice's date.
            LogUtil.infoWithTag("ContentValues", "Server date format not available");

            // On parse error fall back to the last known date
            startDate = dateFormat.format(date);
            startTime = timeFormat.format(date);
            e.printStackTrace();
        }

        holder.titleView.setText(title);
        holder.dateView.setText(startDate);
        holder.timeView.setText(startTime);

        // Set a tag that contains the corresponding notice information to the view item, which is used when it is clicked
        holder.itemView.setTag(n);

    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag is the NoticeBean set in onBindViewHolder. When no listener is registered,
            // clicks are ignored.
            itemClickListener.onItemClick(v, (NoticeBean) v.getTag());
        }
    }

    /**
     * Holds the row's text views, looked up once per inflated row so that binding only sets text.
     */
    private static class NoticeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;

        TextView dateView, timeView, titleView;

        NoticeViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.recyclerview_notice_list_item);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_date);
            timeView = (TextView) itemView.findViewById(R.id.tv_item_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_title);
        }

    }

}
