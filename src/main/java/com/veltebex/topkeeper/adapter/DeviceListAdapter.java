/*
 * Shows a mixed list of access devices and key devices in a RecyclerView, one card per item.
 * onBindViewHolder picks the text and icon from the item's runtime type. It stores the item itself
 * as the tag of the row and of its explain icon. The holder's click handler reads that tag back
 * and forwards it to the listener registered through setItemListener, and clicks do nothing until
 * a listener is set.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.LogUtil;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds AccessDevBean and DevKeyBean objects. The caller's list is kept by reference, so
     * changes to it show only after a notify call on this adapter.
     */
    private List<Object> items;
    private DeviceItemListener listener = null;
    private Context context;

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        PercentRelativeLayout rootLayout;
        TextView titleView;
        TextView contentView;
        ImageView iconView;
        ImageView explainView;

        DeviceViewHolder(View itemView) {
            super(itemView);
            rootLayout = (PercentRelativeLayout) itemView.findViewById(R.id.recyclerview_device_list_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_item_content);
            iconView = (ImageView) itemView.findViewById(R.id.iv_item);
            explainView = (ImageView) itemView.findViewById(R.id.iv_item_explain);

            // Both clickable views share onClick, which tells them apart by view id and gets the
            // bound item from the view's tag rather than from an adapter position.
            rootLayout.setOnClickListener(this);
            explainView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {

                case R.id.recyclerview_device_list_item:
                    LogUtil.verboseWithTag("ItemViewHolder", "getTag=" + v.getTag());
                    if (listener != null) {
                        // The holder's own icon, title and content views are passed along with the
                        // item, so the listener can work with the clicked row's views.
                        listener.onItemClick(v, v.getTag(), iconView, titleView, contentView);
                    }
                    break;

                case R.id.iv_item_explain:
                    LogUtil.verboseWithTag("ItemViewHolder", "getTag=" + v.getTag());
                    if (listener != null) {
                        listener.onExplainClick(v.getTag());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public DeviceListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recyclerview_device_list_item, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DeviceViewHolder.
        DeviceViewHolder holder = (DeviceViewHolder) viewholder;

        // Items of any other type leave the recycled holder untouched, so it keeps the previous
        // row's text, icon and tags.
        if(items.get(position) instanceof AccessDevBean) {
            AccessDevBean accessDev = (AccessDevBean) items.get(position);
            // A non-empty name becomes the title, with the serial below it. Otherwise a non-empty
            // serial fills both lines, e.g. name "" and serial "A1" show "A1" twice. With neither,
            // no text is set and the recycled row keeps its old text.
            if (accessDev != null && accessDev.getDevName() != null && accessDev.getDevName().length() > 0) {
                holder.titleView.setText(accessDev.getDevName());
                holder.contentView.setText(accessDev.getDevSn());
            } else if (accessDev != null && accessDev.getDevSn() != null && accessDev.getDevSn().length() > 0) {
                holder.titleView.setText(accessDev.getDevSn());
                holder.contentView.setText(accessDev.getDevSn());
            }

            holder.iconView.setImageResource(R.drawable.yoho_device2_grey);
            // 此处设置为当前数据，否则因为View复用，set/getTag()会保留记录
            holder.rootLayout.setTag(accessDev);
            // 此处设置为当前数据，否则因为View复用，set/getTag()会保留记录
            holder.explainView.setTag(accessDev);
        } else if(items.get(position) instanceof DevKeyBean) {
            DevKeyBean keyDev = (DevKeyBean)items.get(position);
            if (keyDev != null && keyDev.getDevName() != null && keyDev.getDevName().length() > 0) {
                holder.titleView.setText(keyDev.getDevName());
                holder.contentView.setText(keyDev.getDevSn());
            } else if (keyDev != null && keyDev.getDevSn() != null && keyDev.getDevSn().length() > 0) {
                holder.titleView.setText(keyDev.getDevSn());
                holder.contentView.setText(keyDev.getDevSn());
            }

            // Key devices get a different icon from access devices.
            holder.iconView.setImageResource(R.drawable.yoho_device_grey);
            // 此处设置为当前数据，否则因为View复用，set/getTag()会保留记录
            holder.rootLayout.setTag(keyDev);
            // 此处设置为当前数据，否则因为View复用，set/getTag()会保留记录
            holder.explainView.setTag(keyDev);
        }
    }

    public interface DeviceItemListener
    {
        void onItemClick(View v, Object tag, ImageView iconView, TextView titleView, TextView contentView);
        void onExplainClick(Object obj);
    }

    /**
     * The field is read at click time, so a listener set after binding still receives clicks.
     */
    public void setItemListener(DeviceItemListener listener)
    {
        this.listener = listener;
    }
}
