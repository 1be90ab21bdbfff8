/*
 * Video-intercom (vphone) endpoints of the local server stand-in: the video-account login, the whitelist of door
 * devices, a call's device lookup, remote door control, call events and the push-token registration; and the app's
 * list of the user's video devices and its remote door opening (access control resource "door").
 * A video device whose JSON holds "online": false is offline.
 * Parameters arrive form-encoded or as JSON (LocalServer.Request.param reads both).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class VphoneApi {

    /** Doors opened remotely (remote_control, access control "door"), by serial, oldest first. */
    static final List<String> remoteOpens = new CopyOnWriteArrayList<>();

    static void register(final LocalServer server) {
        routes(server);
        // A test may replace these handlers (to fail a request); the next start puts them back.
        server.onClear(() -> routes(server));
    }

    private static void routes(final LocalServer server) {
        final ServerData data = server.data;

        // {account, password = the cloud login's token_pwd, account_type=1} → the user's SIP account.
        server.route("/veltebex/vphone/login", r -> {
            ServerData.User user = data.users.get(r.param("account"));
            if (user == null || !user.tokenPwd.equals(r.param("password"))) {
                return LocalServer.ret(1020, "account or password wrong");
            }
            return LocalServer.ret(0, "ok").put("voip_account", user.voipAccount).put("voip_pwd", user.voipPwd);
        });

        // Same parameters → the doors whose calls the user takes: {dev_type, dev_name, dev_voip_account, community_code, dev_sn}.
        server.route("/veltebex/vphone/whitelist", r -> {
            ServerData.User user = data.users.get(r.param("account"));
            if (user == null || !user.tokenPwd.equals(r.param("password"))) {
                return LocalServer.ret(1020, "account or password wrong");
            }
            return LocalServer.ret(0, "ok").put("data", new JSONArray(user.videoDevices));
        });

        // {account = device serial, account_type=2} → the device's SIP account.
        server.route("/veltebex/vphone/call", r -> {
            JSONObject dev = data.videoDevice(r.param("account"));
            if (dev == null) {
                return LocalServer.ret(1404, "no such device");
            }
            return LocalServer.ret(0, "ok").put("voip_account", dev.optString("dev_voip_account"));
        });

        // {dev_sn, delay} → opens the door.
        server.route("/veltebex/vphone/remote_control", r -> {
            String sn = r.param("dev_sn");
            if (data.videoDevice(sn) == null) {
                return LocalServer.ret(1404, "no such device");
            }
            remoteOpens.add(sn);
            return LocalServer.ret(0, "ok");
        });

        // {dev_sn, app_account, room_id, event_type}: recorded only.
        server.route("/veltebex/vphone/event", r -> LocalServer.ret(0, "ok"));

        // {account, token, brands, phone}: the push token of the account.
        server.route("/veltebex/vphone/login/info", r -> LocalServer.ret(0, "ok"));

        // GET ?client_id= → {"ret":0,"data":{"dev_list":[{community_code, dev_name, dev_sn, dev_type, dev_voip_account}]}}.
        server.route("/veltebex/app/connection", r -> {
            ServerData.User user = data.byClientId(r.param("client_id"));
            if (user == null) {
                return LocalServer.ret(1021, "no such client");
            }
            return LocalServer.ret(0, "ok").put("data", new JSONObject().put("dev_list", new JSONArray(user.videoDevices)));
        });

        // {client_id, resource:"door", operation:"OPEN", data:{dev_sn, door_no, action_time}} → {"ret":0} opened,
        // 2000 the device is offline, 1404 not one of the user's devices.
        server.access("door", r -> {
            JSONObject body = r.json();
            ServerData.User user = data.byClientId(body.optString("client_id"));
            if (user == null) {
                return LocalServer.ret(1021, "no such client");
            }
            if (!"OPEN".equals(body.optString("operation"))) {
                return LocalServer.ret(1400, "unknown operation");
            }
            JSONObject request = body.optJSONObject("data");
            String sn = request == null ? "" : request.optString("dev_sn");
            for (JSONObject dev : user.videoDevices) {
                if (sn.equals(dev.optString("dev_sn"))) {
                    if (!dev.optBoolean("online", true)) {
                        return LocalServer.ret(2000, "device offline");
                    }
                    remoteOpens.add(sn);
                    return LocalServer.ret(0, "ok");
                }
            }
            return LocalServer.ret(1404, "no such device");
        });
    }
}
