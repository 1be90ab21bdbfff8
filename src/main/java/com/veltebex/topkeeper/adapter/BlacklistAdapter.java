/*
 * Shows devices as rows with a switch and four action buttons, driven by a shared list of
 * blacklisted serial numbers. getView binds each row's name and sets the blacklist icon and the
 * switch from whether that list contains the device's serial. Toggling the switch edits that same
 * list and calls VphoneFacade to add or remove the device. Button clicks go to an optional
 * BlacklistActionListener with the row position, which getView stores as each button's tag.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.vphone.api.VphoneFacade;

import java.util.List;

public class BlacklistAdapter extends BaseAdapter{
	
	
	private Context context;
	private LayoutInflater inflater;
	private List<DevKeyBean> devices;
	/**
	 * Kept by reference, so the switch handler's add and remove change the caller's list, and
	 * later binds read the changed contents.
	 */
	private List<String> blacklistSns;
	/**
	 * May stay null; button clicks then do nothing, not even the animation.
	 */
	private BlacklistActionListener listener;

	public interface BlacklistActionListener {
		void onCallClick(int position);
		void onRemoteClick(int position);
		void onAddBlacklistClick(int position);
		void onDetailsClick(int position);
	}
	
	public BlacklistAdapter(Context context, List<DevKeyBean> devices, List<String> blacklistSns) {
		this.context = context;
		this.devices = devices;
        this.inflater = LayoutInflater.from(context);
        this.blacklistSns = blacklistSns;
	}

	public void setListener(BlacklistActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Created once per inflated row and stored as the row view's tag; it is also the click
	 * listener for all four buttons, telling them apart by view id.
	 */
	class BlacklistViewHolder implements View.OnClickListener{

		/**
		 * Each holder loads its own animation instance, which its four buttons share.
		 */
		private Animation enlargeAnimation = AnimationUtils.loadAnimation(context, R.anim.enlargeanim);
		public Switch checkBox;
		public TextView titleView;
		public ImageButton callButton;
		public ImageButton remoteButton;
		public ImageButton blacklistButton;
		public ImageButton detailsButton;

		BlacklistViewHolder(View view) {
			checkBox = (Switch)view.findViewById(R.id.checkbox_operate_data);
			titleView = (TextView)view.findViewById(R.id.text_title);
			callButton = ((ImageButton)view.findViewById(R.id.iv_call));
			remoteButton = ((ImageButton)view.findViewById(R.id.iv_remote));
			blacklistButton = ((ImageButton)view.findViewById(R.id.iv_addblacklist));
			detailsButton = ((ImageButton)view.findViewById(R.id.iv_details));
			callButton.setOnClickListener(this);
			remoteButton.setOnClickListener(this);
			blacklistButton.setOnClickListener(this);
			detailsButton.setOnClickListener(this);
		}


		@Override
		public void onClick(View v) {
			// Each button's tag is the Integer position set by the getView that last bound this
			// row, so the listener gets the position of the item the row currently shows.
			switch (v.getId()) {
				case R.id.iv_call:
					LogUtil.verboseWithTag("ItemViewHolder","getTag="+v.getTag());
					if (null != listener){
						listener.onCallClick((Integer) v.getTag());
						callButton.startAnimation(enlargeAnimation);
					}
					break;
				case R.id.iv_remote:
					LogUtil.verboseWithTag("ItemViewHolder","getTag="+v.getTag());
					if (null != listener){
						listener.onRemoteClick((Integer) v.getTag());
						remoteButton.startAnimation(enlargeAnimation);
					}
					break;
				case R.id.iv_addblacklist:
					LogUtil.verboseWithTag("ItemViewHolder","getTag="+v.getTag());
					if (null != listener){
						listener.onAddBlacklistClick((Integer) v.getTag());
						blacklistButton.startAnimation(enlargeAnimation);
					}
					break;
				case R.id.iv_details:
					LogUtil.verboseWithTag("ItemViewHolder","getTag="+v.getTag());
					if (null != listener){
						// Unlike the other three buttons, the details button starts its animation
						// before calling the listener.
						detailsButton.startAnimation(enlargeAnimation);
						listener.onDetailsClick((Integer) v.getTag());
					}
					break;
			}
		}
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int i) {
		return devices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		BlacklistViewHolder blacklistViewHolder;
		// A new row is inflated and given a holder only when there is no view to recycle;
		// otherwise the holder comes back from the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.blacklist_item,null);
			blacklistViewHolder = new BlacklistViewHolder(convertView);
			convertView.setTag(blacklistViewHolder);
		}else {
			blacklistViewHolder = (BlacklistViewHolder) convertView.getTag();
		}
		final DevKeyBean devKey = devices.get(i);
		// For a null item nothing is rebound, so a recycled row keeps the previous item's name,
		// tags and switch handler.
		if (devKey != null) {
			blacklistViewHolder.titleView.setText(devKey.getDevName());
			// A grey icon marks a blacklisted serial, a blue one a serial that is not blacklisted.
			if (blacklistSns.contains(devKey.getDevSn())) {
				blacklistViewHolder.blacklistButton.setImageResource(R.drawable.disable_grey);
			}else{
				blacklistViewHolder.blacklistButton.setImageResource(R.drawable.disable_blue);
			}
			// The old handler is removed before setChecked because on a recycled row it still
			// belongs to the previous device, and it would otherwise add that device to the
			// blacklist or remove it when the state changes.
			blacklistViewHolder.checkBox.setOnCheckedChangeListener(null);
			if (blacklistSns.contains(devKey.getDevSn())) {
				blacklistViewHolder.checkBox.setChecked(true);
			}else {
				blacklistViewHolder.checkBox.setChecked(false);
			}
			// These positions are what BlacklistViewHolder.onClick passes to the listener.
			blacklistViewHolder.callButton.setTag(i);
			blacklistViewHolder.remoteButton.setTag(i);
			blacklistViewHolder.blacklistButton.setTag(i);
			blacklistViewHolder.detailsButton.setTag(i);
			blacklistViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking adds the serial only once and blacklists the device as type 2.
					// Unchecking removes it and takes it off the blacklist. The blacklist button icon
					// updates only on the next bind.
					if (isChecked) {
						if (!blacklistSns.contains(devKey.getDevSn())) {
							blacklistSns.add(devKey.getDevSn());
						}
						VphoneFacade.addToBlacklist(context,devKey.getDevSn(),2);
						ToastUtils.showToast(context,devKey.getDevName()+context.getResources().getString(R.string.join_blacklist));
					}else {
						if (blacklistSns.contains(devKey.getDevSn())) {
							blacklistSns.remove(devKey.getDevSn());
						}
						VphoneFacade.removeFromBlacklist(context,devKey.getDevSn());
						ToastUtils.showToast(context,devKey.getDevName()+context.getResources().getString(R.string.remove_from_blacklist));
					}
				}
			});
		}
		return convertView;
	}

}
