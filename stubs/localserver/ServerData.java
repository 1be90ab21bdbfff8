/*
 * In-memory data of the local server stand-in: the accounts and what belongs to them. Tests and the start command
 * fill it through these members; the *Api classes answer from it.
 */
package localserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerData {

    public static class User {
        public String username;
        public String password;
        public String nickname = "";
        public String email = "";
        public String clientId;
        public String tokenPwd;
        public String voipAccount;
        public String voipPwd;
        /** community_info.room_list items of the login reply: {community, room_id}. */
        public final List<JSONObject> rooms = new CopyOnWriteArrayList<>();
        /** Video devices (community_info.dev_list items): {community_code, dev_name, dev_sn, dev_type, dev_voip_account}. */
        public final List<JSONObject> videoDevices = new CopyOnWriteArrayList<>();
        /** Rooms the user manages (user_manage_community room_list items): {community_name, community_id,
         *  building_name, building_id, room_name, room_id}. */
        public final List<JSONObject> manageRooms = new CopyOnWriteArrayList<>();
        /** The user's BLE keys, in the shape AccessController reads. */
        public final List<JSONObject> keys = new CopyOnWriteArrayList<>();
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The last verification code issued per phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Mails the server "sent", per address, newest last. */
    public final Map<String, List<String>> mails = new ConcurrentHashMap<>();
    /** The newest app version offered by the version check: {version_code, version_name, app_link}; null = none. */
    public volatile JSONObject latestVersion;
    private int nextId = 1;

    public synchronized User addUser(String username, String password) {
        User user = new User();
        int id = nextId++;
        user.username = username;
        user.password = password;
        user.nickname = username;
        user.clientId = "client" + id;
        user.tokenPwd = "tok" + id + Long.toHexString(System.nanoTime());
        user.voipAccount = "10" + (1000 + id);
        user.voipPwd = "vp" + id;
        users.put(username, user);
        return user;
    }

    public User byClientId(String clientId) {
        for (User user : users.values()) {
            if (user.clientId.equals(clientId)) {
                return user;
            }
        }
        return null;
    }

    public User byEmail(String email) {
        for (User user : users.values()) {
            if (email.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose SIP account this is, or null. */
    public User byVoipAccount(String account) {
        for (User user : users.values()) {
            if (user.voipAccount.equals(account)) {
                return user;
            }
        }
        return null;
    }

    /** A video device of any user, by serial; null if none. */
    public JSONObject videoDevice(String sn) {
        for (User user : users.values()) {
            for (JSONObject dev : user.videoDevices) {
                if (sn.equals(dev.optString("dev_sn"))) {
                    return dev;
                }
            }
        }
        return null;
    }

    public void mail(String address, String text) {
        mails.computeIfAbsent(address, k -> new ArrayList<String>()).add(text);
    }

    public synchronized void clear() {
        users.clear();
        smsCodes.clear();
        mails.clear();
        latestVersion = null;
    }
}
