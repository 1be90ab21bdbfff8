/*
 * Lists access-control locks from a caller's list, wrapping each in a LockItem that adds a
 * highlighted flag, and opens a lock over Bluetooth when its row is tapped. The constructor and
 * refresh() build locks from lockList with nothing highlighted, and highlightLock() places one
 * lock, highlighted, behind the already highlighted ones. getView picks the icon and text color
 * from privilege and highlight. It routes a tap by the lock's enable value to a toast, a delete
 * dialog, a device-type update in AccessDeviceDao or AccessController.openDoor. The info icon
 * opens Act_Device_Info for the row's device.
 */
package com.veltebex.topkeeper.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.device_manager.Act_Device_Info;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.vphone.api.Listeners.ExceptionListener;
import com.veltebex.vphone.exception.SdkException;

import java.util.ArrayList;
import java.util.List;

public class LockListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Obtained from the activity's system services in the constructor; when a row is tapped, a
     * null Bluetooth adapter is treated the same as Bluetooth being off.
     */
    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    private Activity activity;
    private AccessDeviceDao dbHelper;
    private String adminId;
    /**
     * Source list kept by reference; refresh() rebuilds locks from it, while highlightLock and the
     * delete dialog change only locks.
     */
    List<AccessDevBean> lockList;
    /**
     * The rows actually shown; getCount, getItem and getView read it, and highlightLock replaces
     * it with a new list.
     */
    public ArrayList<LockItem> locks = new ArrayList<LockItem>();

    /**
     * Privilege 1 and 2 get the two admin icons and any other value gets the plain lock icon, each
     * in a blue variant when highlighted and grey otherwise. For example, privilege 2 with
     * highlighted false gives admin_gray.
     */
    private int getIconRes(LockItem item) {
        int imgId = 0;
        switch (item.lock.getPrivilege()) {
            case 1:
                imgId = item.highlighted ? R.drawable.super_admin_blue : R.drawable.super_admin_gray;
                break;
            case 2:
                imgId = item.highlighted ? R.drawable.admin_blue : R.drawable.admin_gray;
                break;
            default:
                imgId = item.highlighted ? R.drawable.lock_scaned : R.drawable.lock_not_scaned;
                break;
        }
        return imgId;
    }

    private LockItem getLockItem(int pos) {
        return locks.get(pos);
    }

    class LockViewHolder {
        TextView nameView;
        LinearLayout itemLayout;
        ImageView lockIcon;
        ImageView infoIcon;
    }

    /**
     * Pairs a device with whether its row is highlighted; it does not override equals, so
     * locks.remove in the delete dialog matches this exact instance.
     */
    public class LockItem {
        AccessDevBean lock = null;

        boolean highlighted = false;

        public LockItem(AccessDevBean lock, boolean highlighted) {
            this.lock = lock;
            this.highlighted = highlighted;
        }
    }

    public LockListAdapter(Activity activity, ArrayList<AccessDevBean> lockList, String adminId) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.bluetoothManager = (BluetoothManager) activity
                .getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.dbHelper = new AccessDeviceDao(activity);
        this.adminId = adminId;
        this.lockList = lockList;
        // A null or empty list leaves locks empty.
        if (lockList != null && !lockList.isEmpty()) {
            for (AccessDevBean device : lockList) {
                LockItem lockItem = new LockItem(device, false);
                locks.add(lockItem);
            }
        }
    }

    /**
     * Building every LockItem anew from lockList clears all highlights set by highlightLock, then
     * notifyDataSetChanged redraws the list.
     */
    public void refresh() {
        if (locks != null && locks.size() > 0) {
            locks.clear();
        }
        for (AccessDevBean device : lockList) {
            LockItem lockItem = new LockItem(device, false);
            locks.add(lockItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Reorders by serial number: highlighted items of other locks stay first in their order, then
     * the given lock as a new highlighted item, then the unhighlighted items of other locks. Any
     * existing item with the same serial is dropped, highlighted or not, so the lock appears once,
     * and it is added even if no item had its serial. Example: locks [A, B*, C] with B highlighted
     * and highlightLock(C) gives [B*, C*, A].
     */
    public void highlightLock(AccessDevBean lock) {
        if (lock == null || lock.getDevSn() == null || locks == null
                || locks.isEmpty())
            return;
        LockItem lockItem = new LockItem(lock, true);
        ArrayList<LockItem> list = new ArrayList<LockItem>();
        for (LockItem item : locks) {
            if (item.highlighted) {
                if (!item.lock.getDevSn().equals(lock.getDevSn())) {
                    list.add(item);
                }
            }
        }
        list.add(lockItem);
        for (LockItem item : locks) {
            if (!item.lock.getDevSn().equals(lock.getDevSn())
                    && !item.highlighted) {
                list.add(item);
            }
        }
        locks = new ArrayList<LockItem>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locks.size();
    }

    @Override
    public Object getItem(int position) {
        return locks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LockViewHolder holder;
        // Views are looked up once per inflated row and cached in a LockViewHolder stored as the
        // row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_frag_locklist, null);
            holder = new LockViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.frag_lock_info);
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.frag_item);
            holder.lockIcon = (ImageView) convertView
                    .findViewById(R.id.frag_img_lock);
            holder.infoIcon = (ImageView) convertView
                    .findViewById(R.id.frag_img_lock_info);

            convertView.setTag(holder);
        } else {
            holder = (LockViewHolder) convertView.getTag();
        }

        // bind data to view start---------------------
        final LockItem item = getLockItem(position);
        // Type, serial and name are captured here for the click handlers, tying them to the item
        // bound at this time.
        final int devType = item.lock.getDevType();
        final String devSn = item.lock.getDevSn();
        final String devName = item.lock.getDevName();
        holder.nameView.setText(devName);

        // Highlighted rows get the highlight text color and all others the normal one.
        if (getIconRes(item) == R.drawable.open_blue || item.highlighted) {
            int color = activity.getResources().getColor(
                    R.color.main_highlight_textcolor);
            holder.nameView.setTextColor(color);
        } else {
            int color = activity.getResources()
                    .getColor(R.color.main_textcolor);
            holder.nameView.setTextColor(color);
        }

        holder.lockIcon.setImageResource(getIconRes(item));

        // bind data to view end-------------------------

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With Bluetooth off or unavailable, the tap only asks the user to enable it,
                // using request code 1 for the activity's onActivityResult. Otherwise the lock's
                // enable value decides: 1 shows a toast, 2 offers to delete the lock, and anything
                // else tries to open it.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    LogUtil.verbose("touch:" + item.lock.toString());
                    if (item.lock.getEnable() == 1) {
                        Toast.makeText(activity,
                                R.string.unreach_the_useful_time,
                                Toast.LENGTH_SHORT).show();
                    } else if (item.lock.getEnable() == 2) {
                        // Confirming deletes the lock from the database for adminId and from the
                        // displayed rows; cancelling only closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                activity);
                        builder.setTitle(R.string.remind);
                        builder.setMessage(R.string.out_of_limit_date);
                        builder.setPositiveButton(R.string.lock_info_input_ensure, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only locks and the database change here. lockList still
                                        // holds the device, so a later refresh() lists it again.
                                        // The removed row is this row's item, wherever it is now.
                                        dbHelper.deleteDevice(adminId, item.lock);
                                        locks.remove(item);
                                        notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(R.string.lock_info_input_cancel, new DialogInterface.OnClickListener() {

                                     @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } else {
                        LogUtil.verbose("open:" + devType);
                        // Type 4 does not open the door: the stored record for this admin and
                        // serial is changed to type 2 and saved, and nothing happens if no record
                        // exists. item.lock in this adapter keeps type 4.
                        if (devType == 4) {
                            AccessDevBean device = dbHelper.findDevice(
                                    adminId, devSn);
                            if (device != null) {
                                device.setDevType(2);
                                dbHelper.saveDevice(device);
                            }
                        } else {
                            LogUtil.verbose("open:" + devType);
                            LogUtil.verbose("open:" + devType);
                            AccessController.openDoor(item.lock, new ExceptionListener() {

                                @Override
                                public void onException(int resultCode, SdkException e) {
                                }
                            });
                        }

                    }
                } else {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(intent, 1);
                }
            }
        });

        // Serial and type come from this bind, while the MAC is read from whichever item sits at
        // position when the icon is tapped.
        holder.infoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        Act_Device_Info.class);
                intent.putExtra("devSn", devSn);
                intent.putExtra("devMac", getLockItem(position).lock.getDevMac());
                intent.putExtra("devType", devType);
                activity.startActivity(intent);
            }

        });

        return convertView;
    }

}
