/*
 * Shows room occupants (RoomUserBean) in a RecyclerView with a multi-select state and queries that
 * filter by status. The adapter keeps its own copy of the rooms plus a parallel checked array of
 * the same length. setRooms fills both and must run before any row is bound or any selection call
 * is made, since checked is null until then. toggleSelection, selectAll and clearSelection change
 * the array, keep allSelected in step and redraw every row; each row shows its selection through
 * the avatar's selected state. Status codes 0, 1 and 2 are displayed as synced, new and checked
 * out.
 */
package com.veltebex.topkeeper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.RoomUserBean;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter {

    private List<RoomUserBean> rooms;
    /**
     * checked[i] is the selection flag for rooms.get(i). The array is reallocated, all false,
     * whenever the list is replaced.
     */
    private boolean[] checked;
    private boolean multiSelect;
    /**
     * Updated by toggleSelection, selectAll and clearSelection, and read by isAllSelected.
     */
    private boolean allSelected;

    private OnItemLongClickListener longClickListener;
    private OnItemClickListener clickListener;

    public RoomAdapter() {
        this.rooms = new ArrayList<>();
        this.allSelected = false;
        this.multiSelect = false;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRoomViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRoomViewHolder((RoomViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public void bindRoomViewHolder(RoomViewHolder holder, final int position) {
        RoomUserBean room = rooms.get(position);

        holder.nameView.setText("姓名：" + room.getEmpName());
        holder.startDateView.setText("开始日期：" + room.getStartDate());
        holder.endDateView.setText("结束日期：" + room.getEndDate());
        holder.fingerCountView.setText("指纹个数：" + room.getFingerPrintsCount());

        setStatusText(holder.statusView, room.getStatus());

        // The listeners report the position captured at bind time. The list only changes in
        // setRooms, which rebinds every row, so the captured positions stay current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so a plain click is not fired after it
                // as well.
                return true;
            }
        });

        if (checked[position]) {
            holder.avatar.setSelected(true);
        } else {
            holder.avatar.setSelected(false);
        }
    }

    public void setRooms(List<RoomUserBean> list) {
        // Copies the items into the internal list, so later changes to the caller's list do not
        // reach the adapter.
        rooms.clear();
        rooms.addAll(list);

        checked = new boolean[rooms.size()];

        notifyDataSetChanged();
    }

    public RoomViewHolder createRoomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        return new RoomViewHolder(view);
    }

    public void toggleSelection(int position) {
        checked[position] = !checked[position];
        // Recomputed after each toggle. For example, with three rooms all checked, toggling one
        // off gives false and toggling it back gives true.
        allSelected = isAllChecked();
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < checked.length; i++) {
            if (!checked[i]) {
                // Only false entries are flipped, so every entry ends up true.
                checked[i] = !checked[i];
            }
        }

        allSelected = true;
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void clearSelection() {
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                checked[i] = !checked[i];
            }
        }

        allSelected = false;
        notifyDataSetChanged();
    }

    public ArrayList<RoomUserBean> getSelectedRooms() {
        ArrayList<RoomUserBean> selected = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                selected.add(rooms.get(i));
            }
        }

        return selected;
    }

    public ArrayList<RoomUserBean> getNotCheckedOutRooms() {
        ArrayList<RoomUserBean> notCheckedOut = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            // Keeps status 0, status 1 and any other value; only status 2 is left out.
            if (rooms.get(i).getStatus() != 2) {
                notCheckedOut.add(rooms.get(i));
            }
        }
        return notCheckedOut;
    }

    public ArrayList<RoomUserBean> getNewRooms() {
        ArrayList<RoomUserBean> newRooms = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getStatus() == 1) {
                newRooms.add(rooms.get(i));
            }
        }
        return newRooms;
    }

    public ArrayList<String> getCheckedOutNames() {
        ArrayList<String> checkedOutNames = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getStatus() == 2) {
                // Collects the employee ids of status-2 rooms in list order, with no gaps.
                checkedOutNames.add(rooms.get(i).getEmpId());
            }
        }
        return checkedOutNames;
    }

    public String[] getCheckedOutNameArray() {
        // The array has one slot per room, and slots for rooms whose status is not 2 stay null.
        // Statuses 2, 0, 2 give {id0, null, id2}.
        String[] checkedOutNames = new String[rooms.size()];

        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getStatus() == 2) {
                checkedOutNames[i] = rooms.get(i).getEmpId();
            }
        }

        return checkedOutNames;
    }

    private void setStatusText(TextView textView, int status) {
        switch (status) {
            case 0:
                textView.setText("状态：已同步");
                break;
            case 1:
                textView.setText("状态：新增");
                break;
            case 2:
                textView.setText("状态：已退房");
                break;
            // Other status values set no text, so the view keeps whatever text it already had.
            default:
                break;
        }
    }

    private boolean isAllChecked() {
        boolean allChecked = false;

        // Returns false at the first unchecked entry. An empty array counts as all checked.
        for (int i = 0; i < checked.length; i++) {
            if (!checked[i]) {
                return allChecked;
            }
        }

        allChecked = true;
        return allChecked;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class RoomViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView startDateView;
        TextView endDateView;
        TextView fingerCountView;
        ImageView avatar;
        TextView statusView;

        public RoomViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_name);
            startDateView = (TextView) view.findViewById(R.id.tv_start_date);
            endDateView = (TextView) view.findViewById(R.id.tv_end_date);
            fingerCountView = (TextView) view.findViewById(R.id.tv_finger_counts);
            avatar = (ImageView) view.findViewById(R.id.iv_user);
            statusView = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
