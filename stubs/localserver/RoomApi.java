/*
 * Room endpoints of the local server stand-in: the users of a room (with their fingerprints) and their upload.
 * A room's users live in its item of ServerData.User.manageRooms, under "user_list" (items {emp_name, emp_id,
 * start_date, end_date, app_account, status: 0 synced / 1 new / 2 checked out, fingerprint_list: [{index,
 * template (Base64)}]}); only a client that manages the room reaches them.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

class RoomApi {

    static final String PATH = "/veltebex/server/room_user";

    static void register(final LocalServer server) {
        final ServerData data = server.data;

        server.route(PATH, r -> {
            JSONObject room;
            if ("GET".equals(r.method)) {
                // GET ?client_id&room_id → {"msg":"ok","data":{"user_list":[...]}}
                room = managedRoom(data, r.param("client_id"), r.param("room_id"));
                if (room == null) {
                    return new JSONObject().put("msg", "no such room");
                }
                JSONArray users = room.optJSONArray("user_list");
                return new JSONObject().put("msg", "ok")
                        .put("data", new JSONObject().put("user_list", users == null ? new JSONArray() : users));
            }
            // POST {client_id, resource:"rental_room", operation:"PUT", data:{room_id, emp_id_list:[emp_id...]}}
            // → {"ret":0,"msg":"ok"}: the listed users are now as the device holds them: new ones become synced,
            // checked-out ones leave the room.
            JSONObject body = r.json();
            JSONObject put = body.optJSONObject("data");
            if (!"rental_room".equals(body.optString("resource")) || !"PUT".equals(body.optString("operation"))
                    || put == null) {
                return LocalServer.ret(1, "bad request");
            }
            JSONArray ids = put.optJSONArray("emp_id_list");
            if (ids == null) {
                return LocalServer.ret(2, "emp_id_list is not a list");
            }
            room = managedRoom(data, body.optString("client_id"), put.optString("room_id"));
            if (room == null) {
                return LocalServer.ret(3, "no such room");
            }
            synchronized (room) {
                JSONArray users = room.optJSONArray("user_list");
                JSONArray kept = new JSONArray();
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    if (listed(ids, user.optString("emp_id"))) {
                        if (user.optInt("status") == 2) {
                            continue;
                        }
                        user.put("status", 0);
                    }
                    kept.put(user);
                }
                room.put("user_list", kept);
            }
            return LocalServer.ret(0, "ok");
        });
    }

    /** The room's item among the managed rooms of the client, or null. */
    private static JSONObject managedRoom(ServerData data, String clientId, String roomId) {
        ServerData.User user = data.byClientId(clientId);
        if (user == null) {
            return null;
        }
        for (JSONObject room : user.manageRooms) {
            if (roomId.equals(room.optString("room_id"))) {
                return room;
            }
        }
        return null;
    }

    /** Whether the id is in the list (nulls in the list are no ids). */
    private static boolean listed(JSONArray ids, String empId) {
        for (int i = 0; i < ids.length(); i++) {
            if (!ids.isNull(i) && empId.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
