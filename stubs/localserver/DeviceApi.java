/*
 * Device-management endpoints of the local server stand-in: the keys a user sent for a device, and the card lists
 * waiting to be written to a device. Sent keys are kept per sender and device; a sent key is also one of the
 * receiver's ServerData.User.keys until it is deleted. Card lists are kept per device and command; tests and the
 * start command fill them with putCardList.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceApi {

    /** Sent keys by sender username + "/" + dev_sn: {receiver, remark, start_date, end_date, create_date}. */
    private static final Map<String, List<JSONObject>> sent = new ConcurrentHashMap<>();
    /** Card lists by dev_sn + "/" + cmd ("add" or "del"): {last_time, card_list}. */
    private static final Map<String, JSONObject> cardLists = new ConcurrentHashMap<>();

    static void register(final LocalServer server) {
        server.onClear(() -> {
            sent.clear();
            cardLists.clear();
        });

        // {client_id, resource:"card", operation:"GET", data:{dev_sn, cmd:"add"|"del"}} (an administrator of the
        // device) → {"ret":0,"data":{"last_time","card_list":[card no…]}}, or {"ret":0} when no list is waiting;
        // 1021 unknown client, 1030 no administrator key for the device, 2 other cmd.
        server.command("card", r -> {
            JSONObject body = r.json();
            ServerData.User user = server.data.byClientId(body.optString("client_id"));
            if (user == null) {
                return LocalServer.ret(1021, "no such user");
            }
            JSONObject data = body.optJSONObject("data");
            String sn = data == null ? "" : data.optString("dev_sn");
            String cmd = data == null ? "" : data.optString("cmd");
            if (!isAdmin(key(user, sn))) {
                return LocalServer.ret(1030, "no permission");
            }
            if (!"add".equals(cmd) && !"del".equals(cmd)) {
                return LocalServer.ret(2, "bad cmd");
            }
            JSONObject list = cardLists.get(sn + "/" + cmd);
            JSONObject reply = LocalServer.ret(0, "ok");
            return list == null ? reply : reply.put("data", new JSONObject(list.toString()));
        });
    }

    /** The cards waiting to be added ("add") to or deleted ("del") from the device, changed at lastTime (yyyyMMddHHmmss). */
    public static void putCardList(String devSn, String cmd, String lastTime, List<String> cards) throws Exception {
        cardLists.put(devSn + "/" + cmd, new JSONObject().put("last_time", lastTime).put("card_list", new JSONArray(cards)));
    }

    /**
     * Sender sends the device's key to the receiver (username or e-mail): the sent-key record is stored (replacing
     * one for the same receiver) and the receiver gets a user's copy (privilege 3) of the sender's key with these dates
     * (yyyyMMddHHmmss, "" = forever). Returns 0, 1030 when the sender is no administrator of the device, 1021 when no
     * user is the receiver.
     */
    public static int sendKey(ServerData server, ServerData.User sender, String devSn, String receiver,
                              String startDate, String endDate, String remark) throws Exception {
        JSONObject own = key(sender, devSn);
        if (!isAdmin(own)) {
            return 1030;
        }
        ServerData.User to = server.users.get(receiver);
        if (to == null) {
            to = server.byEmail(receiver);
        }
        if (to == null) {
            return 1021;
        }
        List<JSONObject> list = sent.computeIfAbsent(sender.username + "/" + devSn, k -> new CopyOnWriteArrayList<>());
        remove(list, receiver);
        list.add(new JSONObject().put("receiver", receiver).put("remark", remark).put("start_date", startDate)
                .put("end_date", endDate)
                .put("create_date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())));
        to.keys.remove(key(to, devSn));
        to.keys.add(new JSONObject(own.toString()).put("privilege", 3).put("start_date", startDate)
                .put("end_date", endDate));
        return 0;
    }

    /** commands resource "key" for one device (DoorApi hands them on); 1021 for an unknown client. */
    static Object sentKeys(LocalServer server, LocalServer.Request r) throws Exception {
        JSONObject body = r.json();
        ServerData.User user = server.data.byClientId(body.optString("client_id"));
        if (user == null) {
            return LocalServer.ret(1021, "no such user");
        }
        String operation = body.optString("operation");
        // GET {client_id, dev_sn} → {"ret":0,"data":[{remark, start_date, end_date, create_date, receiver}…]}.
        if ("GET".equals(operation)) {
            List<JSONObject> list = sent.get(user.username + "/" + body.optString("dev_sn"));
            return LocalServer.ret(0, "ok").put("data", list == null ? new JSONArray() : new JSONArray(list));
        }
        // POST {client_id, dev_sn, data:{receiver, start_date, end_date, remark}} → {"ret"}: see sendKey.
        if ("POST".equals(operation)) {
            JSONObject data = body.optJSONObject("data");
            if (data == null) {
                return LocalServer.ret(2, "no data");
            }
            int ret = sendKey(server.data, user, body.optString("dev_sn"), data.optString("receiver"),
                    data.optString("start_date"), data.optString("end_date"), data.optString("remark"));
            return LocalServer.ret(ret, ret == 0 ? "ok" : "refused");
        }
        // DELETE {client_id, data:[{comm_id, receiver, dev_sn}…]} → {"ret"}: 0, or 1031 when one of them was never
        // sent by this user (the others are deleted); the receiver loses the key.
        if ("DELETE".equals(operation)) {
            JSONArray items = body.optJSONArray("data");
            int ret = 0;
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String sn = item.optString("dev_sn");
                String receiver = item.optString("receiver");
                List<JSONObject> list = sent.get(user.username + "/" + sn);
                if (list == null || !remove(list, receiver)) {
                    ret = 1031;
                    continue;
                }
                ServerData.User to = server.data.users.get(receiver);
                if (to == null) {
                    to = server.data.byEmail(receiver);
                }
                if (to != null) {
                    to.keys.remove(key(to, sn));
                }
            }
            return LocalServer.ret(ret, ret == 0 ? "ok" : "no such key");
        }
        return LocalServer.ret(2, "bad operation");
    }

    private static JSONObject key(ServerData.User user, String devSn) {
        for (JSONObject key : user.keys) {
            if (devSn.equals(key.optString("dev_sn"))) {
                return key;
            }
        }
        return null;
    }

    private static boolean isAdmin(JSONObject key) {
        return key != null && (key.optInt("privilege") == 1 || key.optInt("privilege") == 2);
    }

    private static boolean remove(List<JSONObject> list, String receiver) {
        for (JSONObject item : list) {
            if (receiver.equals(item.optString("receiver"))) {
                return list.remove(item);
            }
        }
        return false;
    }
}
