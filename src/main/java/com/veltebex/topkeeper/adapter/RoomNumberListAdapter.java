/*
 * Presents strings as a single-choice RecyclerView list. The row whose position equals
 * selectedPosition has its text view marked selected, and the other rows do not. It starts with no
 * selection (-1). Tapping a row records its position, tells the OnItemSelectedListener and
 * refreshes all rows so that only the new row stays marked. It inflates the same item_room_number
 * layout as RoomNumberAdapter and behaves the same way.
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

public class RoomNumberListAdapter extends RecyclerView.Adapter {
    /**
     * setItems stores the caller's list itself, not a copy.
     */
    private List<String> items;
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public RoomNumberListAdapter() {
        this.selectedPosition = -1;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRoomNumberListViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRoomNumberListViewHolder((RoomNumberListViewHolder) holder, position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void bindRoomNumberListViewHolder(RoomNumberListViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before notifying; notifyDataSetChanged then rebinds every row so the old
                // selection is unmarked.
                selectedPosition = position;
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                notifyDataSetChanged();
            }
        });
        // Selection is tracked by index, so after setItems the same position stays marked for
        // whatever string now sits there.
        if (position == selectedPosition) {
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setSelected(false);
        }
    }

    public void setItems(List<String> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Rows come from the item_room_number layout, which has a single tv_title text view.
     */
    public RoomNumberListViewHolder createRoomNumberListViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_number, parent, false);
        return new RoomNumberListViewHolder(view);
    }

    static class RoomNumberListViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public RoomNumberListViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
