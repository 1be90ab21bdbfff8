/*
 * Community endpoints of the local server stand-in (there is no such server here): the rooms a user manages,
 * the adverts of the home screen, the notices of the user's communities and the user's real-time messages.
 * Adverts, notices and pending messages live here (tests and the start command add them); onClear empties them.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CommunityApi {

    /** Top banner adverts: {start_date, end_date ("yyyyMMddHHmmss"), image_link_list: [url, ...]}. */
    public static final List<JSONObject> topAdverts = new CopyOnWriteArrayList<>();
    /** Bottom adverts, same shape. */
    public static final List<JSONObject> bottomAdverts = new CopyOnWriteArrayList<>();
    /**
     * Notices: {community_code, name, start_date, end_date, content}. A user's communities are the "community" of
     * the user's rooms and the "community_code" of the user's video devices.
     */
    public static final List<JSONObject> announcements = new CopyOnWriteArrayList<>();
    /** Real-time messages not yet acknowledged, by username, oldest first. */
    public static final Map<String, List<JSONObject>> pendingMessages = new ConcurrentHashMap<>();
    private static final AtomicInteger nextMessageId = new AtomicInteger(1);

    /** Queues a message from sender (sent now) for the user; returns it, so a caller may add an image. */
    public static JSONObject sendMessage(ServerData.User user, String sender, String content) throws Exception {
        JSONObject message = new JSONObject()
                .put("id", nextMessageId.getAndIncrement())
                .put("sender", sender)
                .put("sender_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()))
                .put("content", content)
                .put("msg_image_type", 0)
                .put("msg_image_content", "")
                .put("door_no", "");
        pendingMessages.computeIfAbsent(user.username, k -> new CopyOnWriteArrayList<JSONObject>()).add(message);
        return message;
    }

    static void register(final LocalServer server) {
        final ServerData data = server.data;
        server.onClear(() -> {
            topAdverts.clear();
            bottomAdverts.clear();
            announcements.clear();
            pendingMessages.clear();
        });

        // GET ?client_id= → {"msg":"ok","data":{"room_list":[{community_name, community_id, building_name,
        // building_id, room_name, room_id}]}}: the rooms the user manages.
        server.route("/veltebex/server/user_manage_community", r -> {
            ServerData.User user = data.byClientId(r.param("client_id"));
            if (user == null) {
                return LocalServer.ret(1021, "no such client");
            }
            return LocalServer.ret(0, "ok").put("data", new JSONObject().put("room_list", new JSONArray(user.manageRooms)));
        });

        // GET ?client_id=[&adv_type=bottom] → {"msg":"ok","data":{"advertisement_list":[{start_date, end_date,
        // image_link_list}]}}: the top banner's adverts, or the bottom ones.
        server.route("/veltebex/app/advertisement", r -> {
            if (data.byClientId(r.param("client_id")) == null) {
                return LocalServer.ret(1021, "no such client");
            }
            List<JSONObject> adverts = "bottom".equals(r.param("adv_type")) ? bottomAdverts : topAdverts;
            return LocalServer.ret(0, "ok").put("data", new JSONObject().put("advertisement_list", new JSONArray(adverts)));
        });

        // GET ?client_id= → {"msg":"ok","data":{"announcement_list":[{community_code, name, start_date, end_date,
        // content}]}}: the notices of the user's communities, newest start first.
        server.route("/veltebex/app/announcement", r -> {
            ServerData.User user = data.byClientId(r.param("client_id"));
            if (user == null) {
                return LocalServer.ret(1021, "no such client");
            }
            Set<String> communities = new HashSet<>();
            for (JSONObject room : user.rooms) {
                communities.add(room.optString("community"));
            }
            for (JSONObject dev : user.videoDevices) {
                communities.add(dev.optString("community_code"));
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject notice : announcements) {
                if (communities.contains(notice.optString("community_code"))) {
                    list.add(notice);
                }
            }
            Collections.sort(list, (a, b) -> b.optString("start_date").compareTo(a.optString("start_date")));
            return LocalServer.ret(0, "ok").put("data", new JSONObject().put("announcement_list", new JSONArray(list)));
        });

        // GET ?client_id=&language= → {"ret":0,"data":[{id, sender, sender_time, content, msg_image_type,
        // msg_image_content, door_no}]}: the user's messages not yet acknowledged.
        server.route("/veltebex/app/rtdatas", r -> {
            ServerData.User user = data.byClientId(r.param("client_id"));
            if (user == null) {
                return LocalServer.ret(1021, "no such client");
            }
            List<JSONObject> pending = pendingMessages.get(user.username);
            return LocalServer.ret(0, "ok").put("data", new JSONArray(pending == null ? new ArrayList<JSONObject>() : pending));
        });

        // PUT {"client_id","id_list":[id, ...]} → {"ret":0}: these messages arrived; they are no longer pending.
        server.route("/veltebex/app/rtdatas/result", r -> {
            JSONObject body = r.json();
            ServerData.User user = data.byClientId(body.optString("client_id"));
            JSONArray ids = body.optJSONArray("id_list");
            if (user == null || ids == null) {
                return LocalServer.ret(1021, "no such client");
            }
            Set<Integer> arrived = new HashSet<>();
            for (int i = 0; i < ids.length(); i++) {
                arrived.add(ids.optInt(i));
            }
            List<JSONObject> pending = pendingMessages.get(user.username);
            if (pending != null) {
                pending.removeIf(message -> arrived.contains(message.optInt("id")));
            }
            return LocalServer.ret(0, "ok");
        });
    }
}
