/*
 * Lists sent keys in a ListView, one row per DeviceMessage, showing receiver and device, send time
 * and validity limit. A long press on a row asks for confirmation and then posts a DELETE command
 * for that key to the commands URL. The device serial for the command comes from the local
 * access-device table, looked up by the stored user name and the message's MAC. Only when the
 * server answers with success is the key removed from the local send-key table and from this
 * adapter's list, on the UI thread.
 */
package com.veltebex.topkeeper.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.SendKeyDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DeviceMessage;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Starts empty so a null list from the constructor still gives zero rows. A non-null list is
     * used by reference, and a successful delete removes from it.
     */
    private ArrayList<DeviceMessage> items = new ArrayList<>();

    private String username;

    public KeyListAdapter(Activity act, ArrayList<DeviceMessage> list) {
        if (list != null) {
            this.items = list;
        }

        activity = act;
        inflater = LayoutInflater.from(act);

        // Read once at construction. deleteKey uses it for the device lookup, so a later change of
        // the stored name is not seen by this adapter.
        username = PrefUtil.getStringPref("username");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final KeyItemHolder holder;

        if (convertView == null) {
            // Inflating with a null parent drops the layout params set on the row's root element.
            convertView = inflater.inflate(R.layout.item_frag_contactslist, null);
            holder = new KeyItemHolder();

            holder.badgeView = (LinearLayout) convertView.findViewById(R.id.item_contact_badgeview);
            holder.nameView = (TextView) convertView.findViewById(R.id.frag_msg_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.frag_msg_time);
            holder.infoView = (TextView) convertView.findViewById(R.id.frag_msg_info);
            holder.imageView = (ImageView) convertView.findViewById(R.id.frag_img_msg);

            convertView.setTag(holder);
        } else {
            holder = (KeyItemHolder) convertView.getTag();
        }

        final DeviceMessage item = items.get(position);
        // When the receiver is null the name line is not set and keeps whatever a recycled row
        // showed. Otherwise receiver and description are joined with two spaces, e.g. "r1" and
        // "Gate" give "r1  Gate".
        if (item.getReceiver() != null) {
            String name = item.getReceiver();
            String deviceName = item.getDescription();

            LogUtil.verbose(item.toString());

            holder.nameView.setText(name + "  " + deviceName);
        }

        String time = item.getLimitTime();
        String sendTime = item.getSendTime();

        // A non-empty limit time is shown after the limit prefix string. Null or empty means the
        // key never expires, and the forever text is shown.
        if (time != null && !time.isEmpty()) {
            String limitHints = activity.getResources().getString(R.string.device_limit_limit);
            holder.infoView.setText(limitHints + time);
        } else {
            holder.infoView.setText(R.string.device_limit_forever);
        }

        if (sendTime != null && !sendTime.isEmpty()) {
            holder.timeView.setText(sendTime);
        } else {
            // Cleared explicitly so a recycled row does not show another key's send time.
            holder.timeView.setText("");
        }

        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // the captured item always matches the current position.
        holder.badgeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(R.string.remind);
                alert.setMessage(R.string.remind_of_delete_send_key);

                alert.setPositiveButton(R.string.lock_info_input_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteKey(item);
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton(R.string.lock_info_input_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                // Returning true consumes the long press so no normal click follows.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Sends a DELETE command for the "key" resource with a single data entry. The device serial
     * comes from the stored device that matches this user and the message's MAC. If the receiver
     * is null, or no stored device or serial is found, nothing is sent.
     */
    private void deleteKey(final DeviceMessage message) {
        try {
            JSONObject json = new JSONObject();
            json.put("client_id", BaseApplication.getInstance().getClientId());
            json.put("resource", "key");
            json.put("operation", "DELETE");

            // The lookup is scoped to the user name read in the constructor and the MAC of the
            // message.
            AccessDeviceDao dao = new AccessDeviceDao(activity.getApplicationContext());
            String mac = message.getDevMac();
            AccessDevBean bean = dao.findDeviceByMac(username, mac);

            String receiver = message.getReceiver();
            // A missing device gives a null serial, which makes buildReceiverArray return null.
            JSONArray data = buildReceiverArray(receiver, bean == null ? null : bean.getDevSn());

            if (data == null) {
                LogUtil.verbose("data == null");
                return;
            }

            json.put("data", data);

            // Only ret 0 removes the key locally. A ret of -1 shows the network hint, and any
            // other code is appended to the failure text, e.g. ret 5 gives "<failed>:5". A missing
            // ret shows plain failure, a failed request shows the network hint, and a response
            // that cannot be parsed is only printed.
            ApiClient.postToUrl(ApiUrls.commandsUrl, json.toString(), new StringCallback() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        if (!json.isNull("ret")) {
                            int ret = json.getInt("ret");
                            if (ret == 0) {
                                SendKeyDao dao = new SendKeyDao(BaseApplication.getInstance());
                                dao.deleteSendKey(message);

                                Toast.makeText(BaseApplication.getInstance(), R.string.delete_send_key_success, Toast.LENGTH_SHORT).show();

                                // The list backs the ListView, so it is changed and redrawn on the
                                // UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removing the message and notifying drops the row without
                                        // reloading from the database.
                                        items.remove(message);
                                        notifyDataSetChanged();
                                    }
                                });
                            } else if (ret == -1) {
                                Toast.makeText(BaseApplication.getInstance(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            } else {
                                String str = BaseApplication.getInstance().getResources().getString(R.string.delete_send_key_failed) + ":" + ret;
                                Toast.makeText(BaseApplication.getInstance(), str, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BaseApplication.getInstance(), R.string.delete_send_key_failed, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(BaseApplication.getInstance(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the one-element data array for the command, e.g. receiver "r1" and serial "S1" give
     * [{"comm_id":1,"receiver":"r1","dev_sn":"S1"}].
     */
    private JSONArray buildReceiverArray(String receiver, String sn) throws JSONException {
        if (receiver == null || sn == null) {
            return null;
        }

        JSONArray array = new JSONArray();

        JSONObject object = new JSONObject();
        object.put("comm_id", 1);
        object.put("receiver", receiver);
        object.put("dev_sn", sn);

        array.put(object);

        return array;
    }

    /**
     * Cached child views of a row, stored in the row's tag so getView looks them up only when it
     * inflates a new row.
     */
    class KeyItemHolder {
        LinearLayout badgeView;

        TextView nameView;
        TextView timeView;
        TextView infoView;
        ImageView imageView;
    }
}
