/*
 * A self-reposting Runnable on the main looper calls fetchMessages, whose reply goes to
 * saveMessages. saveMessages stores, acknowledges and announces the messages. The handler, the
 * poll runnable and appContext are static, so direct calls to sendTimerAction and any receiver
 * instance drive the same chain. appContext is set only by ACTION_START, so a start must come
 * before the first reply is handled.
 */
package com.veltebex.topkeeper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.veltebex.topkeeper.database.ContactDao;
import com.veltebex.topkeeper.model.MessageDom;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.NotificationUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the server for the user's real-time messages while the app is in front: ACTION_START
 * polls at once and then every POLL_INTERVAL_MS on the main looper, ACTION_END stops. New messages
 * are stored unread (ContactDao), acknowledged, announced with ACTION_MESSAGE and shown as
 * notifications.
 *
 * Server:
 * - GET /veltebex/app/rtdatas?client_id=&language= (ApiClient.fetchRtDatas) →
 *   {"ret":0,"data":[{"id":int,"sender":str,"sender_time":"yyyyMMddHHmmss","content":str,
 *   "msg_image_type":int,"msg_image_content":str,"door_no":str}, ...]}
 * - PUT /veltebex/app/rtdatas/result (ApiClient.postResult) {"client_id":str,"id_list":[int, ...]}:
 *   these messages arrived, the server drops them from the user's pending ones → {"ret":0}
 */
public class TimerMsgReceiver extends BroadcastReceiver {

    public static final String ACTION_START = "com.intelligoo.activity.TimerMsgReceiver.START";
    public static final String ACTION_END = "com.intelligoo.activity.TimerMsgReceiver.END";
    public static final String ACTION_MESSAGE = "com.intelligoo.activity.TimerMsgReceiver.MSG_REC_Extra";

    private static final long POLL_INTERVAL_MS = 10000;

    /**
     * Static so that every receiver instance and sendTimerAction post to, and remove from, the
     * same queue.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Application context, not the caller's, so holding it statically outlives no activity.
     */
    private static Context appContext;

    private static final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchMessages();
            // Reposts after starting the asynchronous fetch, not after its reply, so fetches begin
            // at 0 s, 10 s, 20 s… even while an earlier reply is outstanding.
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    /**
     * Runs ACTION_START or ACTION_END at once, in this process; other actions are ignored.
     */
    public static void sendTimerAction(Context context, String action) {
        if (ACTION_START.equals(action)) {
            appContext = context.getApplicationContext();
            // Removing first keeps a repeated START from running two poll chains; the chain
            // restarts with an immediate fetch.
            handler.removeCallbacks(poll);
            handler.post(poll);
        } else if (ACTION_END.equals(action)) {
            // Only the pending repost is removed; a reply already in flight is still handled by
            // its callback.
            handler.removeCallbacks(poll);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        sendTimerAction(context, intent.getAction());
    }

    private static void fetchMessages() {
        final String clientId = PrefUtil.getStringPref("client_id");
        // With no client id no request is sent, but the chain keeps running and tries again on the
        // next tick.
        if (clientId.isEmpty()) {
            return;
        }
        ApiClient.fetchRtDatas(clientId, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    JSONArray data = reply.optJSONArray("data");
                    // A missing ret reads as -1 and counts as failure; an empty data array skips
                    // storing and acknowledgement alike.
                    if (reply.optInt("ret", -1) != 0 || data == null || data.length() == 0) {
                        return;
                    }
                    saveMessages(clientId, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.verbose("rtdatas failed: " + e);
            }
        });
    }

    private static void saveMessages(String clientId, JSONArray data) throws JSONException {
        String username = PrefUtil.getStringPref("username");
        ContactDao dao = new ContactDao(appContext);
        List<MessageDom> received = new ArrayList<>();
        JSONArray ids = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            MessageDom message = new MessageDom();
            message.setUsername(username);
            // getInt throws when id is missing. The batch then stops: messages saved before it
            // stay stored, and nothing is acknowledged.
            message.setId(item.getInt("id"));
            message.setSender(item.optString("sender"));
            message.setSendTime(item.optString("sender_time"));
            message.setContent(item.optString("content"));
            // -1 when the reply has no msg_image_type.
            message.setImageType(item.optInt("msg_image_type", -1));
            message.setImageUrl(item.optString("msg_image_content"));
            message.setDoorNo(item.optString("door_no"));
            message.setRead(0);
            // Every id in the reply is acknowledged, whether or not saveMessage returned true for
            // it.
            ids.put(message.getId());
            // Only messages saveMessage reports as stored are broadcast and notified.
            if (dao.saveMessage(message)) {
                received.add(message);
            }
        }

        JSONObject result = new JSONObject();
        result.put("client_id", clientId);
        result.put("id_list", ids);
        // The acknowledgement is not awaited, and a failure is only logged; the broadcast and
        // notifications go out either way.
        ApiClient.postResult(result, new StringCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.verbose("rtdatas result failed: " + e);
            }
        });

        // No broadcast or notification when nothing in this reply was stored.
        if (received.isEmpty()) {
            return;
        }
        appContext.sendBroadcast(new Intent(ACTION_MESSAGE));
        for (MessageDom message : received) {
            // One notification per stored message, with the message id as the notification's id.
            NotificationUtil.showNotification(appContext, message.getSender(), message.getContent(), message.getId());
        }
    }
}
