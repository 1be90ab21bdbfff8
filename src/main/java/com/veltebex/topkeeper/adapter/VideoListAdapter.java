/*
 * Lists devices by name and serial number in a ListView, reusing recycled rows through a
 * ViewHolder kept as the row's tag. Tapping the serial shows a fixed toast.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.ToastUtils;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    /**
     * Public and replaceable through setDevices; getCount and getView read it on each call.
     */
    public List<DevKeyBean> devices = null;
    private Context context;


    public VideoListAdapter(Context context, List<DevKeyBean> devKeys) {
        this.devices= devKeys;
        this.context = context;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setDevices(List<DevKeyBean> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching to it applies the layout's
            // parent-relative parameters while ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.video_listitem,
                    parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.device_name);
            holder.idView = (TextView) convertView.findViewById(R.id.device_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DevKeyBean devKey = devices.get(position);
        holder.nameView.setText(devKey.getDevName());
        holder.idView.setText(devKey.getDevSn());
        // A new listener is set on every bind, replacing the one left from the row's previous
        // item.
        holder.idView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ToastUtils.showToast(context, "Function developing");
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView idView;
    }

}
