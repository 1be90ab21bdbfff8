/*
 * Lists access devices with one checkbox each, tied to the device's shakeOpen flag: 1 means
 * checked and any other value unchecked. A click flips the flag directly on the AccessDevBean in
 * the caller's list, so the selection is read afterwards from that list. Rows are recycled through
 * convertView, with the holder stored as its tag.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.AccessDevBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SelectDeviceAdapter
 * 设置 ListView 上的按钮状态
 */

public class SelectDeviceAdapter extends BaseAdapter {

    private List<AccessDevBean> devices;
    private Context context;
    private List<String> selectedNames;
    private LayoutInflater inflater;

    public SelectDeviceAdapter(Context context, List<AccessDevBean> devices) {
        this.context = context;
        this.devices = devices;

        this.inflater = LayoutInflater.from(context);
        this.selectedNames = new ArrayList<>();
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
        SelectDeviceViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_select_device, null);

            viewHolder = new SelectDeviceViewHolder();

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_operate_data);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.text_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectDeviceViewHolder) convertView.getTag();
        }

        // Captured as final so the click listener below acts on the bean at this position.
        final AccessDevBean device = devices.get(position);
        if (device != null) {
            viewHolder.titleView.setText(device.getDevName());
            // Set on every bind because a recycled checkbox keeps the state of the row it showed
            // before.
            viewHolder.checkBox.setChecked(device.getShakeOpen() == 1);
            // Replaced on each bind, so a reused checkbox never toggles the device of an earlier
            // position.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, shakeOpen 1 becomes 0, and 0 or any other value becomes 1.
                    if (device.getShakeOpen() == 1) {
                        device.setShakeOpen(0);
                    } else {
                        device.setShakeOpen(1);
                    }
                }
            });
        }

        return convertView;
    }

    class SelectDeviceViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
    }
}
