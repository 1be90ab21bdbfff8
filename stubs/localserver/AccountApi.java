/*
 * Account endpoints of the local server stand-in: verification codes, registration by phone and e-mail, login,
 * password change and reset, the version check and the login event. Answers come from ServerData.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(final LocalServer server) {
        final ServerData data = server.data;

        // GET ?access_token&phone&type: 1 = register (refused for a known number), 2 = reset (known number only).
        server.route("/veltebex/app/verifynums_v1", r -> {
            String phone = r.param("phone");
            boolean known = data.users.containsKey(phone);
            if ("1".equals(r.param("type")) && known) {
                return LocalServer.ret(1024, "already registered");
            }
            if ("2".equals(r.param("type")) && !known) {
                return LocalServer.ret(1021, "no such user");
            }
            // The code is only kept in smsCodes and no SMS goes out, so a test has to read the
            // code from there.
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            data.smsCodes.put(phone, code);
            return LocalServer.ret(0, "ok");
        });

        // POST login (no method), ?method=phone register, ?method=email register.
        server.route("/veltebex/app/users", r -> {
            JSONObject body = r.json();
            String method = r.query.get("method");
            if ("phone".equals(method)) {
                String phone = body.optString("phone");
                if (data.users.containsKey(phone)) {
                    return LocalServer.ret(1024, "already registered");
                }
                String code = data.smsCodes.get(phone);
                // Codes here never time out: 1023 only means that no code is stored for the
                // number, because none was requested or it was already used. A successful
                // registration or reset removes the code.
                if (code == null) {
                    return LocalServer.ret(1023, "code expired");
                }
                if (!code.equals(body.optString("verifynum"))) {
                    return LocalServer.ret(1022, "wrong code");
                }
                data.smsCodes.remove(phone);
                ServerData.User user = data.addUser(phone, body.optString("password"));
                user.nickname = body.optString("nickname");
                return LocalServer.ret(0, "ok");
            }
            if ("email".equals(method)) {
                String email = body.optString("email");
                if (data.users.containsKey(email) || data.byEmail(email) != null) {
                    return LocalServer.ret(1024, "already registered");
                }
                ServerData.User user = data.addUser(email, body.optString("password"));
                user.nickname = body.optString("nickname");
                user.email = email;
                data.mail(email, "Welcome " + user.nickname + ", your account is active.");
                return LocalServer.ret(0, "ok");
            }
            ServerData.User user = data.users.get(body.optString("username"));
            if (user == null) {
                user = data.byEmail(body.optString("username"));
            }
            if (user == null || !user.password.equals(body.optString("password"))) {
                return LocalServer.ret(1020, "wrong account or password");
            }
            return loginReply(user);
        });

        // PUT ?method=modify {client_id, old_pwd, new_pwd}; ?method=forgot {phone, verifynum, new_pwd} or {email, language}
        // (a new password is mailed) → {"ret"}: 0, 1029 wrong old password, 1021 unknown user, 1022 wrong / 1023 no code.
        server.route("/veltebex/app/users/userinfo/password", r -> {
            JSONObject body = r.json();
            if ("modify".equals(r.query.get("method"))) {
                ServerData.User user = data.byClientId(body.optString("client_id"));
                if (user == null || !user.password.equals(body.optString("old_pwd"))) {
                    return LocalServer.ret(1029, "old password wrong");
                }
                user.password = body.optString("new_pwd");
                return LocalServer.ret(0, "ok");
            }
            if (body.has("email")) {
                ServerData.User user = data.byEmail(body.optString("email"));
                if (user == null) {
                    return LocalServer.ret(1021, "no such user");
                }
                user.password = String.format("%08d", RANDOM.nextInt(100000000));
                data.mail(user.email, "Your new password: " + user.password);
                return LocalServer.ret(0, "ok");
            }
            String phone = body.optString("phone");
            ServerData.User user = data.users.get(phone);
            if (user == null) {
                return LocalServer.ret(1021, "no such user");
            }
            String code = data.smsCodes.get(phone);
            if (code == null) {
                return LocalServer.ret(1023, "code expired");
            }
            if (!code.equals(body.optString("verifynum"))) {
                return LocalServer.ret(1022, "wrong code");
            }
            data.smsCodes.remove(phone);
            user.password = body.optString("new_pwd");
            return LocalServer.ret(0, "ok");
        });

        // GET ?client_id&app_type&access_token → {"ret":0,"data":{version_code, version_name, app_link}} or data {}.
        server.route("/veltebex/app/versions", r -> {
            JSONObject reply = LocalServer.ret(0, "ok");
            reply.put("data", data.latestVersion == null ? new JSONObject() : data.latestVersion);
            return reply;
        });

        // POST {"client_id","resource":"login_event","operation":"POST","data":{...}}: recorded only.
        server.command("login_event", r -> LocalServer.ret(0, "ok"));
    }

    static JSONObject loginReply(ServerData.User user) throws Exception {
        JSONObject info = new JSONObject();
        info.put("nickname", user.nickname);
        // Identity, card number, image path and the auto-upload flag are the same fixed values for
        // every user in this stub.
        info.put("identity", "owner");
        info.put("cardno", "");
        info.put("token_pwd", user.tokenPwd);
        info.put("voip_pwd", user.voipPwd);
        info.put("pin", user.email);
        info.put("client_id", user.clientId);
        info.put("image_path", "");
        info.put("auto_upload_event", "1");
        info.put("card_sectionkey_list", new JSONArray());
        JSONObject community = new JSONObject();
        community.put("room_list", new JSONArray(user.rooms));
        community.put("dev_list", new JSONArray(user.videoDevices));
        info.put("community_info", community);
        JSONObject reply = LocalServer.ret(0, "ok");
        reply.put("data", info);
        return reply;
    }
}
