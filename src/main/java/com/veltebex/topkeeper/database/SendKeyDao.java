/*
 * Records keys sent from one user to another for a device in the sendkey_record table, where a row
 * is identified by the triple of sender, receiver and dev_mac. saveSendKey inserts or updates on
 * that triple, and deleteSendKey removes one triple. deleteSendKeysByDevice clears every receiver
 * of a sender's device, and getSendKeys lists those receivers. toContentValues and cursorToSendKey
 * are the matching write and read mappings and must agree on column names, including desription.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.DeviceMessage;
import com.veltebex.topkeeper.util.LogUtil;

import java.util.ArrayList;

/**
 * 发送钥匙记录表sendkey_record的DAO类。
 */
public class SendKeyDao {

    /**
     * Private but static, so each constructed instance replaces the helper for all of them.
     */
    private static AppDatabaseHelper dbHelper;

    /**
     * Leaves the helper untouched; being private, it makes outside code go through the Context
     * constructor.
     */
    private SendKeyDao() {
    }

    public SendKeyDao(Context context) {
        dbHelper = AppDatabaseHelper.getInstance(context);
    }

    /**
     * 将游标映射为DeviceMessage类对象
     *
     * @param cursor 游标对象。
     * @return DeviceMessage类对象。
     */
    private DeviceMessage cursorToSendKey(Cursor cursor) {
        // Reads the six mapped columns from the current row; bean fields outside this list keep
        // their defaults.
        DeviceMessage message = new DeviceMessage();
        message.setDevMac(cursor.getString(cursor.getColumnIndex("dev_mac")));
        message.setLimitTime(cursor.getString(cursor.getColumnIndex("limit_time")));
        message.setSender(cursor.getString(cursor.getColumnIndex("sender")));
        message.setSendTime(cursor.getString(cursor.getColumnIndex("send_time")));
        message.setReceiver(cursor.getString(cursor.getColumnIndex("receiver")));
        message.setDescription(cursor.getString(cursor.getColumnIndex("desription")));
        return message;
    }


    /**
     * Holds the same six columns cursorToSendKey reads, so a saved message round-trips field for
     * field.
     */
    private ContentValues toContentValues(DeviceMessage message) {

        ContentValues values = new ContentValues();

        values.put("sender", message.getSender());
        values.put("receiver", message.getReceiver());
        values.put("dev_mac", message.getDevMac());
        values.put("limit_time", message.getLimitTime());
        values.put("send_time", message.getSendTime());
        values.put("desription", message.getDescription());
        return values;
    }

    /**
     * 从数据库中获取
     *
     * @param sender 指定用户。
     * @return DeviceMessage列表。
     */
    public ArrayList<DeviceMessage> getSendKeys(String sender, String dev_MAC) {

        // A writable handle is requested even though this method only reads.
        SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();

        ArrayList<DeviceMessage> sendkeys = null;

        if (dbWriter.isOpen()) {
            Cursor cursor = dbWriter.rawQuery("select * from sendkey_record where sender=? and dev_mac=?",
                    new String[]{sender, dev_MAC});

            // An empty result returns null, not an empty list.
            if (cursor.getCount() == 0) {
                LogUtil.verbose("null");
                cursor.close();
                return sendkeys;
            } else {
                if (cursor.moveToFirst()) {

                    sendkeys = new ArrayList<>();

                    while (!cursor.isAfterLast()) {
                        sendkeys.add(cursorToSendKey(cursor));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }

        LogUtil.verbose(sendkeys.toString());

        return sendkeys;
    }

    /**
     * 将一条数据插入或更新到表中
     *
     * @param message 发送钥匙的数据以及目标用户等信息。
     */
    public void saveSendKey(DeviceMessage message) {

        // If any of the three key fields is null the save is skipped, since together they form the
        // lookup and update condition.
        if (message.getSender() == null || message.getDevMac() == null || message.getReceiver() == null)
            return;

        SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();

        // The existence check uses the same three-column condition as the update below, so the
        // update hits exactly the rows this query found.
        Cursor cursor = dbWriter.rawQuery("select * from sendkey_record where sender=? and receiver=? and dev_mac=?",
                new String[]{message.getSender(), message.getReceiver(), message.getDevMac()});

        if (dbWriter.isOpen()) {
            ContentValues values = toContentValues(message);
            // A count of zero inserts a row; otherwise every column, including limit_time and
            // send_time, is overwritten with the new message.
            if (cursor.getCount() == 0) {
                dbWriter.insert("sendkey_record", null, values);
            } else {
                dbWriter.update("sendkey_record", values, "sender=? and receiver=? and dev_mac=?",
                        new String[]{message.getSender(), message.getReceiver(), message.getDevMac()});
            }
        }
        cursor.close();
    }

    /**
     * 从表中删除一条记录数据
     *
     * @param message 删除的设备信息等
     */
    public void deleteSendKey(DeviceMessage message) {

        SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();

        if (dbWriter.isOpen()) {
            // Deletes by the full triple; if no row matches, nothing changes.
            dbWriter.delete("sendkey_record", "sender=? and receiver=? and dev_mac=?",
                    new String[]{message.getSender(), message.getReceiver(), message.getDevMac()});
        }
    }

    /**
     * 根据发件人和设备MAC来删除表中相关数据
     *
     * @param user    发件人
     * @param dev_MAC 设备MAC
     */
    public void deleteSendKeysByDevice(String user, String dev_MAC) {
        SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
        // Null arguments skip the delete; otherwise every receiver of this sender's device is
        // removed in one statement.
        if (user != null && dev_MAC != null)
            dbWriter.delete("sendkey_record", "sender=? and dev_mac=?",
                    new String[]{user, dev_MAC});
    }
}
