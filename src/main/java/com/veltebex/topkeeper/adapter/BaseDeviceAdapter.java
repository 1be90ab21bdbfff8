/*
 * Generic list adapter base that leaves only row binding to subclasses. getView fetches a
 * CommonViewHolder for the row from the context, the recycled view, the parent, the fixed layoutId
 * and the position. It then hands that holder and the row's item to the abstract convert, and
 * returns the holder's view.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 封装一下设备的adage，使其可重用，方便使用
 * @param <T>
 */
public abstract class BaseDeviceAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    /**
     * Layout resource that every row of this adapter is built from; it is final, so all rows of
     * one adapter share it.
     */
    protected final int layoutId;

    public BaseDeviceAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }


    private CommonViewHolder getHolder(int position, View convertView, ViewGroup partent) {
        return CommonViewHolder.get(context,convertView,partent,layoutId,position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder=getHolder(position,convertView,parent);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * Subclasses fill the holder's views for one row; it runs on every getView call, recycled
     * views included.
     */
    public abstract void convert(CommonViewHolder holder, T item, int position);
}
