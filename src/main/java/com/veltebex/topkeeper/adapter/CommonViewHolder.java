/*
 * Caches an inflated list or grid row together with lookups of its child views, so a BaseAdapter
 * can reuse both across recycled rows. get() either inflates a new row and tags it with its
 * holder, or pulls the holder back out of a recycled row's tag. findView() then memoizes child
 * lookups by id. The setters build on findView() and return the holder so calls can be chained.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView/GridView通用ViewHolder类
 */
public class CommonViewHolder {
    /**
     * 存储View（key为view的id）
     */
    private final SparseArray<View> views;
    /**
     * ListView/GridView的条目View
     */
    private View convertView;
    /**
     * ListView/GridView的position
     */
    @SuppressWarnings("unused")
    private int position;

    /**
     * ViewHolder构造方法
     *
     * @param context 上下文
     * @param layoutId ListView/GridView条目布局的id
     * @param position ListView/GridView的position
     */
    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        // The row takes its layout params from parent but is not attached to it here.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // 设置Tag
        convertView.setTag(this);
    }

    /**
     * Any non-null convertView must have been created by this class, since its tag is cast back to
     * a holder. A recycled holder keeps the position it was first built with.
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, position);
        } else {
            return (CommonViewHolder) convertView.getTag();
        }
    }

    /**
     * 获取View
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * 通过条目View和View的id获取View
     *
     * @param viewId View的id
     * @return id对应的View
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A missing id stores null, so the next call searches the row again.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    /**
     * 设置图片资源给ImageView
     *
     * @param viewId View的id
     * @param imgId 图片资源id
     */
    public CommonViewHolder setImageResource(int viewId, int imgId) {
        ImageView imageView = findView(viewId);
        // The resource is set as the view's background, not as its image source.
        imageView.setBackgroundResource(imgId);
        return this;
    }

    /**
     * 设置文字给TextView
     *
     * @param viewId View的id
     */
    public CommonViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }
}
