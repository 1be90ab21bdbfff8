/*
 * Shows a list of strings in a RecyclerView with at most one selected row, highlighted through the
 * text view's selected state. selectedPosition is -1 until a row is clicked. A click stores the
 * position, reports it to the OnItemSelectedListener and redraws every row so the previous
 * highlight is cleared.
 */
package com.veltebex.topkeeper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltebex.topkeeper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 Adapter 封装
 */

public class RoomNumberAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference: setItems keeps the caller's list itself, so later changes to it appear
     * after the next notify.
     */
    private List<String> items;
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public RoomNumberAdapter() {
        this.selectedPosition = -1;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRoomNumberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRoomNumberViewHolder((RoomNumberViewHolder) holder, position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void bindRoomNumberViewHolder(RoomNumberViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                // A full refresh is needed because the previously selected row must be rebound to
                // lose its highlight.
                notifyDataSetChanged();
            }
        });
        // Compared by index, so the highlight follows the position and not the string at it.
        if (position == selectedPosition) {
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setSelected(false);
        }
    }

    public void setItems(List<String> list) {
        // selectedPosition is not reset, so the same index stays highlighted in the new list.
        this.items = list;
        notifyDataSetChanged();
    }

    public RoomNumberViewHolder createRoomNumberViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_number, parent, false);
        return new RoomNumberViewHolder(view);
    }

    static class RoomNumberViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public RoomNumberViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
