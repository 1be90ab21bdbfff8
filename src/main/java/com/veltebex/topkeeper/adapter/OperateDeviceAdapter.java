/*
 * Lists access devices with one checkbox each, bound to the device's autoOpen flag: 1 is checked,
 * any other value is unchecked. Clicking a checkbox flips that flag on the AccessDevBean in the
 * list given to the constructor. The caller therefore reads the choices back from its own list
 * rather than from the adapter.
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
 * 选择需要操作的设备
 */

public class OperateDeviceAdapter extends BaseAdapter {

    private List<AccessDevBean> devices;
    private Context context;
    private List<String> selectedNames;
    private LayoutInflater inflater;

    public OperateDeviceAdapter(Context context, List<AccessDevBean> devices) {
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
        DeviceViewHolder viewHolder;

        // Rows are recycled through convertView, and the holder stored as its tag avoids repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_select_device, null);

            viewHolder = new DeviceViewHolder();

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_operate_data);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.text_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        final AccessDevBean device = devices.get(position);
        if (device != null) {
            viewHolder.titleView.setText(device.getDevName());
            // Checked state is set from the bean on every bind, because a recycled checkbox still
            // shows the state of its previous row.
            viewHolder.checkBox.setChecked(device.getAutoOpen() == 1);
            // A new listener is set on each bind, so a recycled checkbox toggles the device now at
            // this position and not the one it was first bound to.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any value other than 1 counts as off and becomes 1.
                    if (device.getAutoOpen() == 1) {
                        device.setAutoOpen(0);
                    } else {
                        device.setAutoOpen(1);
                    }
                }
            });
        }

        return convertView;
    }

    class DeviceViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
    }
}
