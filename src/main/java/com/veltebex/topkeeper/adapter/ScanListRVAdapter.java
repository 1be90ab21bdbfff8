/*
 * Lists scan results in a RecyclerView, each result a map from a device's MAC string to its signal
 * strength. onBindViewHolder shows the MAC and the value and stores the MAC as the row's tag. A
 * click on the row layout reads that tag back and passes it to the ScanItemClickListener.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.veltebex.topkeeper.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ScanItemClickListener listener;
    /**
     * Each map is read as a single MAC-to-value entry.
     */
    private List<Map<String,Integer>> data;

    public interface ScanItemClickListener {
        void onItemClick(View view,String address);
    }

    public ScanListRVAdapter(Context context, List<Map<String,Integer>> data, ScanItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @BindViews({R.id.tv_item_name, R.id.tv_item_add})
        TextView[] tvLists;
        @BindView(R.id.item_activity_layout)
        LinearLayout item_activity_layout;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Only the row layout is clickable; onClick checks its id and ignores any other view.
            item_activity_layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_activity_layout:
                    if (null != listener){
                        listener.onItemClick(view, (String) view.getTag());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_scan_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        Map<String,Integer> scanResult = data.get(position);
        // An empty map leaves mac null and the value at -120. With several entries, the loop keeps
        // the last one the key iterator returns, so for a map {mac1: -60} the row shows mac1 and
        // "-60".
        int rssi = -120;
        String mac = null;
        Iterator<String> iter = scanResult.keySet().iterator();
        while (iter.hasNext()){
            mac =iter.next();
            rssi = scanResult.get(mac);
        }
        mHolder.tvLists[0].setText(mac);
        mHolder.tvLists[1].setText(String.valueOf(rssi));
        // The tag is what onClick hands to the listener as the address.
        mHolder.itemView.setTag(mac);
    }
}
