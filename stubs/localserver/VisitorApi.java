/*
 * Visitor-pass endpoints of the local server stand-in: temporary passwords and QR contents for one of a user's devices
 * (activity.Act_VisitorPass), and the page their share link points at. The app's code names no endpoint for them: they
 * use the access-control family (POST /veltebex/app/access/control, "外网钥匙授权") with the device function keys
 * (FeatureKeys temp_pwd / temp_qrcode) as resource. A BLE key grants a kind when its "function" bits hold it (bit 4
 * temp_pwd, bit 5 temp_qrcode, as AccessDevBean.parseFunctionMap reads them); a video intercom of the user grants both.
 */
package localserver;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VisitorApi {

    private static final String TEMP_PWD = "temp_pwd";
    private static final String TEMP_QRCODE = "temp_qrcode";

    /** The passes issued, oldest first: the request's data plus id, client_id, kind, pwd or qrcode, and link. */
    public static final List<JSONObject> passes = new CopyOnWriteArrayList<>();

    private static final SecureRandom random = new SecureRandom();

    static void register(final LocalServer server) {
        server.onClear(passes::clear);

        // {client_id, resource:"temp_pwd", operation:"POST", data:{dev_sn, start_date, end_date (yyyyMMddHHmmss),
        // visitor, country_code, use_count, id_card}} → {ret:0, data:{pwd (6 digits), link}}
        server.access(TEMP_PWD, r -> issue(server, r, TEMP_PWD));

        // The same request with resource "temp_qrcode" → {ret:0, data:{qrcode (the QR's text), link}}
        server.access(TEMP_QRCODE, r -> issue(server, r, TEMP_QRCODE));
    }

    private static synchronized Object issue(LocalServer server, LocalServer.Request r, String kind) throws Exception {
        JSONObject body = r.json();
        ServerData.User user = server.data.byClientId(body.optString("client_id"));
        if (user == null) {
            return LocalServer.ret(1021, "no such user");
        }
        JSONObject data = body.optJSONObject("data");
        if (!"POST".equals(body.optString("operation")) || data == null) {
            return LocalServer.ret(1400, "bad request");
        }
        String sn = data.optString("dev_sn");
        Boolean allowed = grants(user, sn, kind);
        if (allowed == null) {
            return LocalServer.ret(1404, "no such device");
        }
        if (!allowed) {
            return LocalServer.ret(2001, "the device has no " + kind);
        }
        String start = data.optString("start_date");
        String end = data.optString("end_date");
        if (!start.matches("\\d{14}") || !end.matches("\\d{14}") || end.compareTo(start) <= 0) {
            return LocalServer.ret(1401, "bad validity period");
        }
        int id = passes.size() + 1;
        JSONObject pass = new JSONObject(data.toString()).put("id", id).put("client_id", user.clientId).put("kind", kind);
        JSONObject reply = new JSONObject();
        if (TEMP_PWD.equals(kind)) {
            String pwd = newPassword(sn);
            pass.put("pwd", pwd);
            reply.put("pwd", pwd);
        } else {
            String qrcode = "vpass:" + id + ":" + sn + ":" + start + "-" + end + ":" + Long.toHexString(random.nextLong());
            pass.put("qrcode", qrcode);
            reply.put("qrcode", qrcode);
        }
        String link = "http://127.0.0.1:" + server.getPort() + "/veltebex/app/visitor/pass?id=" + id;
        pass.put("link", link);
        reply.put("link", link);
        passes.add(pass);
        return LocalServer.ret(0, "ok").put("data", reply);
    }

    /** Whether the user's device sn grants this kind; null when the user has no such device. */
    private static Boolean grants(ServerData.User user, String sn, String kind) {
        for (JSONObject key : user.keys) {
            if (sn.equals(key.optString("dev_sn"))) {
                String function = key.optString("function");
                BigInteger bits = function.isEmpty() ? BigInteger.ZERO : new BigInteger(function, 16);
                return bits.testBit(TEMP_PWD.equals(kind) ? 4 : 5);
            }
        }
        for (JSONObject dev : user.videoDevices) {
            if (sn.equals(dev.optString("dev_sn"))) {
                return true;
            }
        }
        return null;
    }

    /** Six digits that no other password of this device has. */
    private static String newPassword(String sn) {
        while (true) {
            String pwd = String.format("%06d", random.nextInt(1000000));
            boolean taken = false;
            for (JSONObject pass : passes) {
                taken |= sn.equals(pass.optString("dev_sn")) && pwd.equals(pass.optString("pwd"));
            }
            if (!taken) {
                return pwd;
            }
        }
    }
}
