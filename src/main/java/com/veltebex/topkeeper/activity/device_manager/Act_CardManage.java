/*
 * Manages access cards on one device chosen by serial number. onCreate looks the device up for the
 * stored username and relabels the buttons by device type. Swipe add and delete send SDK commands
 * 6 and 7; on success, message 1 or 2 hides every button but exit and records the mode in the
 * static swipeMode. exitSwipe sends 8 or 9 according to that mode, and message 3 restores the
 * buttons. Batch add and delete fetch the card list on a worker thread; message 4 opens
 * SerialCardManageActivity with it, and message 5 reports that the server sent no list. Results
 * from the SDK and the network reach the UI through the handler.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.activity.InputManageCard;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.CardApi;
import com.veltebex.topkeeper.util.DeviceConverter;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_CardManage extends BaseActivity implements Handler.Callback{

	/**
	 * Static, so it keeps its value across instances: set true by message 1 (swipeAdd) and false
	 * by message 2 (swipeDel); exitSwipe sends command 8 when it is true and 9 when it is false.
	 */
	private static boolean swipeMode = true;

	private Button swipeAddButton = null;
	private Button swipeDelButton = null;
	private Button serialAddButton = null;
	private Button serialDelButton = null;
	private Button exitSwipeButton = null;
	private Button inputManagerButton = null;

	private AccessDevBean device = null;
	/**
	 * Built during field initialisation on the main thread with this activity as its callback, so
	 * handleMessage runs on the main thread even when the sender runs on a worker thread.
	 */
	private Handler handler = new Handler(this);
	private String username;

	private void initTitleBar(String title) {
		ImageButton leftImage = (ImageButton) findViewById(R.id.ib_frag_back_img);
		TextView titleTv = (TextView) findViewById(R.id.ib_frag_title);
		ImageButton rightImage = (ImageButton) findViewById(R.id.ib_activity_scan_add);
		// The title text always comes from the string resource, and the back arrow finishes the
		// screen.
		titleTv.setText(getResources().getString(R.string.activity_device_manage_card));
      leftImage.setVisibility(View.VISIBLE);
      rightImage.setVisibility(View.INVISIBLE);
      leftImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              finish();
          }
      });
	}

	private void handleErrorCode(final int code) {
		// Posting to the UI thread lets the toast appear whatever thread the SDK callback runs on.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showErrorCode(code);
			}
		});
	}

	private void initButtons() {
		swipeAddButton = (Button) findViewById(R.id.bt_swipe_add);
		swipeDelButton = (Button) findViewById(R.id.bt_swipe_del);
		serialAddButton = (Button) findViewById(R.id.bt_serial_add);
		serialDelButton = (Button) findViewById(R.id.bt_serial_del);
		exitSwipeButton = (Button) findViewById(R.id.bt_exit_swipe);
		inputManagerButton = (Button) findViewById(R.id.bt_input_manager);

		// The relabelling applies only to device types 10 and 12; when the lookup gave no device,
		// the default labels stay.
		if (device != null && (device.getDevType() == 10 || device.getDevType() == 12)) {
			// 设置丢失卡
			swipeAddButton.setText(getResources().getString(R.string.card_manage_swipe_add_loss));
			swipeDelButton.setText(getResources().getString(R.string.card_manage_swipe_del_loss));
			serialAddButton.setText(getResources().getString(R.string.card_manage_batch_add_loss));
			serialDelButton.setText(getResources().getString(R.string.card_manage_batch_del_loss));
			inputManagerButton.setText(getResources().getString(R.string.card_manage_input_manage_loss));
			// When DeviceTypeUtil reports type 9 as well, the swipe buttons are hidden and the
			// input button gets its alternate label.
			if (DeviceTypeUtil.getDeviceType()==9){
				inputManagerButton.setText(getResources().getString(R.string.card_manage_input_manage_loss2));
				swipeAddButton.setVisibility(View.GONE);
				swipeDelButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Once the device has entered a swipe mode, the only button shown is the one that leaves it.
	 */
	private void showExitSwipeMode() {
		serialAddButton.setVisibility(View.GONE);
		serialDelButton.setVisibility(View.GONE);
		swipeAddButton.setVisibility(View.GONE);
		swipeDelButton.setVisibility(View.GONE);
		inputManagerButton.setVisibility(View.GONE);
		exitSwipeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes all five action buttons visible again, including swipe buttons that initButtons hid
	 * for type 9.
	 */
	private void showSwipeMode() {
		serialAddButton.setVisibility(View.VISIBLE);
		serialDelButton.setVisibility(View.VISIBLE);
		swipeAddButton.setVisibility(View.VISIBLE);
		swipeDelButton.setVisibility(View.VISIBLE);
		inputManagerButton.setVisibility(View.VISIBLE);
		exitSwipeButton.setVisibility(View.GONE);
	}

	/**
	 * 获取卡片列表
     */

	public void loadCardList(final String cmd) {

		// The request runs off the main thread, and each outcome reaches the UI only as a handler
		// message.
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // cmd is "add" or "del", passed by serialAdd or serialDel; it goes to the
                    // server and is carried on as cmd_status.
                    CardApi.fetchCardList(device.getDevSn(), cmd, new StringCallback() {
                        @Override
                        public void onResponse(String resp) {

                            try {
                                final JSONObject jsonObject = new JSONObject(resp);
                                if (jsonObject.length() > 0) {
                                    LogUtil.verbose("method:backupDevEkey,Backup_ret:" + jsonObject.toString());
                                    // A response with no ret, or with a non-zero ret, sends no
                                    // message, so the user sees nothing.
                                    if (jsonObject.isNull("ret")) {

                                    } else {
                                        int ret = jsonObject.getInt("ret");
                                        if (ret == 0) {
                                            LogUtil.verbose(jsonObject.toString());
                                            // A successful reply without data or card_list becomes
                                            // message 5, the no-sync toast.
                                            if(jsonObject.isNull("data")||jsonObject.getJSONObject("data").isNull("card_list"))
                                            {
                                                handler.sendEmptyMessage(5);
                                            }else{

                                                JSONObject json_data  = jsonObject.getJSONObject("data");
                                                // If last_time is absent, getString throws; the
                                                // catch below only prints it, so no message is sent.
                                                String last_time = json_data.getString("last_time");
                                                JSONArray data = json_data.getJSONArray("card_list");

                                                ArrayList<String> cardlist = new ArrayList<>();

                                                // Copies the array in order; e.g. card_list
                                                // ["A1","B2"] becomes cardData with the two strings
                                                // A1 and B2.
                                                for (int i = 0; i < data.length(); i++) {
                                                    String cardno = data.getString(i);
                                                    cardlist.add(cardno);
                                                }
                                                // The bundle carries last_time, cmd_status, cardData
                                                // and devSn, and case 4 forwards it whole as the
                                                // "data" extra.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("last_time",last_time);
                                                bundle.putString("cmd_status",cmd);
                                                bundle.putStringArrayList("cardData", cardlist);
                                                bundle.putString("devSn",device.getDevSn());
                                                Message msg = new Message();

                                                msg.what = 4;

                                                msg.setData(bundle);
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }else{
                                    LogUtil.verbose("getCardList no data");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e) {

                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();


	}

	/**
	 * 退出刷卡模式
     */

	public void exitSwipe(View view) {
		SdkListeners.Callback callback = new SdkListeners.Callback() {
			@Override
			public void onResult(int ret, Bundle data) {
				if(0==ret){
					handler.sendEmptyMessage(3);
				}else{
					handleErrorCode(ret);
				}
			}
		};
		// The exit command must match the mode that was entered, so the stored flag picks 8 or 9.
		if(swipeMode)
			DeviceSdkClient.sendCommand(this,8,DeviceConverter.toSdkDevice(device),null,callback);
		else
			DeviceSdkClient.sendCommand(this,9,DeviceConverter.toSdkDevice(device),null,callback);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes: 1 swipe add entered, 2 swipe delete entered, 3 swipe mode exited, 4 card list
		// loaded, 5 no card list.
		switch (msg.what){
			case 1:
				Toast.makeText(this,R.string.operation_success,Toast.LENGTH_SHORT).show();
				showExitSwipeMode();
				swipeMode = true;
				break;
			case 2:
				Toast.makeText(this,R.string.operation_success,Toast.LENGTH_SHORT).show();
				showExitSwipeMode();
				swipeMode = false;
				break;
			case 3:
				Toast.makeText(this,R.string.operation_success,Toast.LENGTH_SHORT).show();
				showSwipeMode();
				break;
			case 4:
               Intent intent = new Intent(Act_CardManage.this,SerialCardManageActivity.class);
       			 Bundle bundle = msg.getData();
				 intent.putExtra("data",bundle);
				 // Started with request code 15 so that a result from that screen can be told
				 // apart.
				 startActivityForResult(intent, 15);
				break;
				case 5:
					Toast.makeText(Act_CardManage.this, R.string.activity_device_no_syncInfo,Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
		}
		// Returning false also lets the Handler run its own handleMessage, which for a plain
		// Handler does nothing.
		return false;
	}

	/**
	 * 输入卡号
     */

	public void inputCardnoView(View view) {
		// Without a resolved device the tap does nothing.
		if (device != null) {
			Intent intent = new Intent(this, InputManageCard.class);
			// These are the same extra keys that onCreate reads, so the input screen receives the
			// device's serial and MAC.
			intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", device.getDevSn());
			intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC", device.getDevMac());
			startActivity(intent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_card_manager);
		initTitleBar("卡片管理");

		Intent intent = getIntent();
		String devSN = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
		intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC");

		AccessDeviceDao deviceDao = new AccessDeviceDao(BaseApplication.getInstance());
        username = PrefUtil.getStringPref("username");
		// Both the stored username and the serial must be non-empty for the device lookup to run.
		if (username != null && username.length() > 0 && devSN != null && devSN.length() > 0) {
			device = deviceDao.findDevice(username, devSN);
		} else {
			LogUtil.error("devSn is none");
			// finish does not end onCreate, so initButtons still runs with a null device, which it
			// checks for.
			finish();
		}
		initButtons();
	}

	public void serialAdd(View view) {
		// serialAdd and serialDel differ only in the cmd string given to loadCardList.
		loadCardList("add");
	}

	public void serialDel(View view) {
		loadCardList("del");
	}

	public void swipeAdd(View view) {
		SdkListeners.Callback callback = new SdkListeners.Callback() {
			@Override
			public void onResult(int ret, Bundle data) {
				if(0==ret){
					handler.sendEmptyMessage(1);
				}else{
					handleErrorCode(ret);
				}

			}
		};

		// Command 6 asks the device to enter swipe-add mode; success posts message 1, and failure
		// shows a toast for the error code.
		DeviceSdkClient.sendCommand(this, 6,DeviceConverter.toSdkDevice(device),null,callback);

	}

	public void swipeDel(View view) {
		SdkListeners.Callback callback = new SdkListeners.Callback() {
			@Override
			public void onResult(int ret, Bundle data) {
				if(0==ret){
					handler.sendEmptyMessage(2);
				}else{
					handleErrorCode(ret);
				}

			}
		};

		// Command 7 works like swipeAdd, but success posts message 2, so swipeMode becomes false.
		DeviceSdkClient.sendCommand(this,7,DeviceConverter.toSdkDevice(device),null,callback);
	}



}
