/*
 * Keeps each user's device list in dev_list. saveDevices replaces a user's whole set in one
 * transaction, queryDevices and findDevice read it back, and clearAll empties the table for every
 * user.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.DevKeyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Table dev_list: the video intercom devices of each user, as the server lists them.
 */
public class DeviceDao {

    private AppDatabaseHelper database;

    public DeviceDao(Context context) {
        database = AppDatabaseHelper.getInstance(context);
    }

    /**
     * The user's devices by order_num, then in the order saved; empty when there are none.
     */
    public ArrayList<DevKeyBean> queryDevices(String username) {
        SQLiteDatabase db = database.getReadableDatabase();
        // _id breaks ties, so devices with equal order_num keep the order they were inserted in.
        Cursor cursor = db.rawQuery("select * from dev_list where username=? order by order_num, _id",
                new String[]{String.valueOf(username)});
        ArrayList<DevKeyBean> devices = new ArrayList<>();
        while (cursor.moveToNext()) {
            devices.add(readDevice(cursor));
        }
        cursor.close();
        return devices;
    }

    /**
     * The user's device with this serial, or null.
     */
    public DevKeyBean findDevice(String username, String devSn) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from dev_list where username=? and dev_sn=?",
                new String[]{String.valueOf(username), String.valueOf(devSn)});
        DevKeyBean device = null;
        // If several rows share username and dev_sn, only the first returned is used; the query
        // sets no order for this.
        if (cursor.moveToFirst()) {
            device = readDevice(cursor);
        }
        cursor.close();
        return device;
    }

    /**
     * Removes every user's devices.
     */
    public void clearAll() {
        database.getWritableDatabase().delete("dev_list", null, null);
    }

    /**
     * Replaces the user's rows with these devices, in one transaction.
     */
    public synchronized void saveDevices(String username, List<DevKeyBean> devices) {
        SQLiteDatabase db = database.getWritableDatabase();
        // The delete and the inserts commit together, and an exception before
        // setTransactionSuccessful rolls everything back, leaving the old rows.
        db.beginTransaction();
        try {
            // Deleting first makes devices missing from the new list disappear, and an empty list
            // leaves the user with none.
            db.delete("dev_list", "username=?", new String[]{String.valueOf(username)});
            for (DevKeyBean device : devices) {
                ContentValues values = new ContentValues();
                values.put("username", username);
                values.put("community_code", device.getCommunityCode());
                values.put("dev_name", device.getDevName());
                values.put("dev_sn", device.getDevSn());
                values.put("dev_voip_account", device.getDevVoipAccount());
                values.put("dev_type", device.getDevType());
                values.put("order_num", device.getOrderNum());
                db.insert("dev_list", null, values);
            }
            // Marked successful only after the loop, so endTransaction commits the whole set at
            // once.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Fills every stored column, including username, into a new bean.
     */
    private DevKeyBean readDevice(Cursor cursor) {
        DevKeyBean device = new DevKeyBean();
        device.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        device.setCommunityCode(cursor.getString(cursor.getColumnIndex("community_code")));
        device.setDevName(cursor.getString(cursor.getColumnIndex("dev_name")));
        device.setDevSn(cursor.getString(cursor.getColumnIndex("dev_sn")));
        device.setDevVoipAccount(cursor.getString(cursor.getColumnIndex("dev_voip_account")));
        device.setDevType(cursor.getInt(cursor.getColumnIndex("dev_type")));
        device.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
        return device;
    }
}
