/*
 * Shows door operation log entries in a RecyclerView, one row per OperationLogBean: the device
 * name or serial, the event date and time, and whether the open succeeded. onCreateViewHolder
 * makes the adapter the click listener of each row, and onBindViewHolder stores the record as the
 * row's tag. onClick forwards clicks to onItemClickListener when one is set.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.OperationLogBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RecordDoorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private List<OperationLogBean> records = null;
    private Context context = null;

    public interface OnItemClickListener {
        void onItemClick(View view, JSONObject info);
    }

    public RecordDoorAdapter(Context context, List<OperationLogBean> records) {
        this.context = context;
        this.records = records;
    }

    public int getItemCount() {
        return records.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_door_record_list_item, parent, false);
        // One adapter instance listens to every row, so the row itself is identified through its
        // tag.
        view.setOnClickListener(this);
        return new ItemViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        OperationLogBean record = records.get(position);
        String title = null;
        String date = null;
        String time = null;
        String devName = null;
        String eventtime = "";
        String open_state = "";

        // Rows without a name fall back to the serial number.
        if (record.getDevName() != null) {
            devName = record.getDevName();
        } else {
            devName = record.getDevSn();
        }
        title = devName;
        eventtime = record.getEventTime();

        int opRet = record.getOpRet();
        // opRet 0 means success; any other value, negative ones included, shows the failure text.
        if (opRet == 0) {
            open_state = context.getString(R.string.open_succeed);
        } else {
            open_state = context.getString(R.string.open_fail);
        }

        // The event time is parsed as a 14-digit yyyyMMddHHmmss string and reformatted as
        // yyyy-MM-dd and HH:mm:ss in the default locale. If parsing fails, the stack trace is
        // printed and date and time stay null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        try {
            Date datetime = sdf.parse(eventtime);
            date = dateFormat.format(datetime);
            time = timeFormat.format(datetime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Indices follow the @BindViews order: 0 date, 1 time, 2 title, 3 open state.
        mHolder.tvList.get(2).setText(title);
        mHolder.tvList.get(0).setText(date);
        mHolder.tvList.get(1).setText(time);
        mHolder.tvList.get(3).setText(open_state);

        mHolder.itemView.setTag(record);
    }

    /**
     * Null by default, so onClick ignores clicks until a listener is set.
     */
    private OnItemClickListener onItemClickListener = null;

    public void onClick(View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, (JSONObject) view.getTag());
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recyclerview_record_list_item)
        RelativeLayout recyclerview_record_list_item;

        @BindViews({R.id.tv_item_date,R.id.tv_item_time,R.id.tv_item_title,R.id.tv_item_open_state})
        List<TextView> tvList;

        /**
         * ButterKnife.bind fills tvList and recyclerview_record_list_item from the row view.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
