/*
 * Door endpoints of the local server stand-in: the user's BLE keys and open records.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DoorApi {

    /** Open records taken per username, by the app's comm_id. */
    private static final Map<String, Map<Integer, JSONObject>> events = new ConcurrentHashMap<>();

    static void register(final LocalServer server) {
        // POST commands resource "key": a GET without dev_sn lists the user's own keys (here); every other key
        // operation concerns the keys sent for one device (DeviceApi).
        server.command("key", r -> "GET".equals(r.json().optString("operation")) && !r.json().has("dev_sn")
                ? userKeys(server, r) : DeviceApi.sentKeys(server, r));

        // POST commands {"client_id","resource":"event","operation":"POST","data":[{"comm_id","dev_name","dev_mac",
        // "dev_sn","event_time","action_time","op_time","op_ret","op_user"}]} → {"ret":0} when every record is taken,
        // else {"ret":1,"comm_id":"3,7"} naming the refused ones (no key of the user for dev_sn, or event_time not
        // yyyyMMddHHmmss); 1021 for an unknown client_id.
        server.command("event", r -> openRecords(server, r));
        server.onClear(events::clear);
    }

    /**
     * {"client_id","resource":"key","operation":"GET"} → {"ret":0,"data":[the user's keys]}, each key as stored in
     * ServerData.User.keys with "enable" set from its dates at the time of asking: 0 valid (or no dates: forever),
     * 1 not valid yet (before start_date), 2 expired (after end_date); 1021 for an unknown client_id.
     */
    static Object userKeys(LocalServer server, LocalServer.Request r) throws Exception {
        ServerData.User user = server.data.byClientId(r.json().optString("client_id"));
        if (user == null) {
            return LocalServer.ret(1021, "no such user");
        }
        String now = format().format(new Date());
        JSONArray keys = new JSONArray();
        for (JSONObject stored : user.keys) {
            JSONObject key = new JSONObject(stored.toString());
            String start = key.optString("start_date");
            String end = key.optString("end_date");
            if (start.isEmpty() || end.isEmpty()) {
                key.put("enable", 0);
            } else if (now.compareTo(start) < 0) {
                key.put("enable", 1);
            } else if (now.compareTo(end) > 0) {
                key.put("enable", 2);
            } else {
                key.put("enable", 0);
            }
            keys.put(key);
        }
        return LocalServer.ret(0, "ok").put("data", keys);
    }

    static Object openRecords(LocalServer server, LocalServer.Request r) throws Exception {
        JSONObject body = r.json();
        ServerData.User user = server.data.byClientId(body.optString("client_id"));
        if (user == null) {
            return LocalServer.ret(1021, "no such user");
        }
        JSONArray data = body.optJSONArray("data");
        Map<Integer, JSONObject> taken = events.computeIfAbsent(user.username, k -> new ConcurrentHashMap<>());
        List<String> refused = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject record = data.getJSONObject(i);
            if (hasKey(user, record.optString("dev_sn")) && isTime(record.optString("event_time"))) {
                taken.put(record.optInt("comm_id"), record);
            } else {
                refused.add(String.valueOf(record.optInt("comm_id")));
            }
        }
        if (refused.isEmpty()) {
            return LocalServer.ret(0, "ok");
        }
        return LocalServer.ret(1, "records refused").put("comm_id", String.join(",", refused));
    }

    private static boolean hasKey(ServerData.User user, String devSn) {
        for (JSONObject key : user.keys) {
            if (key.optString("dev_sn").equals(devSn)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTime(String text) {
        if (text.length() != 14) {
            return false;
        }
        try {
            format().parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setLenient(false);
        return format;
    }
}
