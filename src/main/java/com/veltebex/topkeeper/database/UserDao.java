package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.UserAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * Table user_info: one row per username with the account, the shake- and near-open settings and
 * the IP and server settings last written to a device. The per-user int settings read 0 while
 * unset.
 */
public class UserDao {

    private AppDatabaseHelper database;

    public UserDao(Context context) {
        database = AppDatabaseHelper.getInstance(context);
    }

    /**
     * Inserts or updates the row of the account's username. The account's fields go to the columns
     * the login reply fills: phone holds token_pwd, email pin, address cardno and token
     * auto_upload_event.
     */
    public void save(UserAccount user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("password", user.getPassword());
        values.put("nickname", user.getNickName());
        values.put("identity", user.getIdentity());
        values.put("client_id", user.getClientId());
        values.put("token_pwd", user.getPhone());
        values.put("pin", user.getEmail());
        values.put("cardno", user.getAddress());
        values.put("auto_upload_event", user.getToken());
        values.put("image_path", user.getImagePath());
        saveValues(user.getUsername(), values);
    }

    /**
     * The stored account of this username, or null when there is none.
     */
    public UserAccount queryUser(String username) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from user_info where username=?", new String[]{String.valueOf(username)});
        UserAccount user = null;
        if (cursor.moveToFirst()) {
            user = new UserAccount();
            user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            user.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
            user.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
            user.setClientId(cursor.getString(cursor.getColumnIndex("client_id")));
            user.setPhone(cursor.getString(cursor.getColumnIndex("token_pwd")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("pin")));
            user.setAddress(cursor.getString(cursor.getColumnIndex("cardno")));
            user.setToken(cursor.getString(cursor.getColumnIndex("auto_upload_event")));
            user.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
        }
        cursor.close();
        return user;
    }

    /**
     * Whether shake-to-open is on for the user (shake_open = 1); Bluetooth then stays on in the
     * background.
     */
    public boolean isShakeOpenOn(String username) {
        return getShakeOpen(username) == 1;
    }

    /**
     * Whether near-to-open is on for the user (auto_open = 1); Bluetooth then stays on in the
     * background.
     */
    public boolean isAutoOpenOn(String username) {
        return getAutoOpen(username) == 1;
    }

    /**
     * Called before a device's system info is read again. The account row and the settings other
     * screens read stay; the device user records this once cleared have no table in this schema, so
     * nothing is removed.
     */
    public void clearByUser(String username) {
    }

    public void saveStaticIpConfig(String username, String ip, String mask, String gateway, String dns) {
        ContentValues values = new ContentValues();
        values.put("static_ip", ip);
        values.put("subnet_mask", mask);
        values.put("gateway", gateway);
        values.put("dns", dns);
        saveValues(username, values);
    }

    /**
     * Keys static_ip, subnet_mask, gateway and dns, "" for an unset value; null when the user has
     * no row.
     */
    public Map<String, String> getStaticIpConfig(String username) {
        return readStrings(username, "static_ip", "subnet_mask", "gateway", "dns");
    }

    public void saveServerConfig(String username, String ip, String port) {
        ContentValues values = new ContentValues();
        values.put("device_server_ip", ip);
        values.put("device_server_port", port);
        saveValues(username, values);
    }

    /**
     * Keys device_server_ip and device_server_port, "" for an unset value; null when the user has
     * no row.
     */
    public Map<String, String> getServerConfig(String username) {
        return readStrings(username, "device_server_ip", "device_server_port");
    }

    /** Shake-to-open on (1) or off (0). */
    public int getShakeOpen(String username) {
        return readInt(username, "shake_open");
    }

    public void setShakeOpen(String username, int value) {
        saveInt(username, "shake_open", value);
    }

    /**
     * Shake-to-open also in the background (1) or only in front (0). 0 means shaking opens only
     * while the app is in front: the app then drops its device connections when it goes to the
     * background, and a shake vibrates.
     */
    public int getShakeOpenBgMode(String username) {
        return readInt(username, "shake_open_bg_mode");
    }

    public void setShakeOpenBgMode(String username, int value) {
        saveInt(username, "shake_open_bg_mode", value);
    }

    /** The shake distance slider's position. */
    public int getShakeOpenProgress(String username) {
        return readInt(username, "shake_open_progress");
    }

    public void setShakeOpenProgress(String username, int value) {
        saveInt(username, "shake_open_progress", value);
    }

    /** Near-to-open on (1) or off (0). */
    public int getAutoOpen(String username) {
        return readInt(username, "auto_open");
    }

    public void setAutoOpen(String username, int value) {
        saveInt(username, "auto_open", value);
    }

    /** The near-open distance slider's position. */
    public int getAutoOpenProgress(String username) {
        return readInt(username, "auto_open_progress");
    }

    public void setAutoOpenProgress(String username, int value) {
        saveInt(username, "auto_open_progress", value);
    }

    /** A pause between two near-opens is on (1) or off (0). */
    public int getEnableAutoOpenSpace(String username) {
        return readInt(username, "enable_auto_open_space");
    }

    public void setEnableAutoOpenSpace(String username, int value) {
        saveInt(username, "enable_auto_open_space", value);
    }

    /** The pause between two near-opens, in seconds. */
    public int getAutoOpenSpaceTime(String username) {
        return readInt(username, "auto_open_space_time");
    }

    public void setAutoOpenSpaceTime(String username, int value) {
        saveInt(username, "auto_open_space_time", value);
    }

    private void saveInt(String username, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        saveValues(username, values);
    }

    /**
     * Updates the user's row, or inserts one when the user has none.
     */
    private synchronized void saveValues(String username, ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        int updated = db.update("user_info", values, "username=?", new String[]{String.valueOf(username)});
        if (updated == 0) {
            values.put("username", username);
            db.insert("user_info", null, values);
        }
    }

    private int readInt(String username, String column) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("user_info", new String[]{column}, "username=?", new String[]{String.valueOf(username)},
                null, null, null);
        int value = 0;
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }

    private Map<String, String> readStrings(String username, String... columns) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("user_info", columns, "username=?", new String[]{String.valueOf(username)},
                null, null, null);
        Map<String, String> map = null;
        if (cursor.moveToFirst()) {
            map = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                String value = cursor.getString(i);
                map.put(columns[i], value == null ? "" : value);
            }
        }
        cursor.close();
        return map;
    }
}
