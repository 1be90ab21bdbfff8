/*
 * Stores and reads message rows per user through the shared AppDatabaseHelper. saveMessage drops
 * repeats by USERNAME and id. getContacts folds the rows into one entry per sender for the
 * conversation list, and getMessages gives one sender's thread. markRead clears that thread's
 * unread flag, which hasUnread checks for the username in preferences.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.MessageDom;
import com.veltebex.topkeeper.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Table message: the messages each user received, by sender; read is 0 until the user opened the
 * sender's thread. sender_time is "yyyyMMddHHmmss", so it sorts as text.
 */
public class ContactDao {

    /**
     * Comes from AppDatabaseHelper.getInstance; each method opens its database through it per
     * call.
     */
    private AppDatabaseHelper database;

    public ContactDao(Context context) {
        database = AppDatabaseHelper.getInstance(context);
    }

    /**
     * Whether the saved "username" has an unread message.
     */
    public boolean hasUnread() {
        SQLiteDatabase db = database.getReadableDatabase();
        // Only existence matters, so the query stops at the first matching row.
        Cursor cursor = db.rawQuery("select 1 from message where USERNAME=? and read=0 limit 1",
                new String[]{PrefUtil.getStringPref("username")});
        boolean unread = cursor.moveToFirst();
        cursor.close();
        return unread;
    }

    /**
     * The user's messages from this sender, oldest first.
     */
    public List<MessageDom> getMessages(String username, String sender) {
        SQLiteDatabase db = database.getReadableDatabase();
        // id breaks ties between equal sender_time values, so the order stays stable.
        Cursor cursor = db.rawQuery("select * from message where USERNAME=? and sender=? order by sender_time, id",
                new String[]{String.valueOf(username), String.valueOf(sender)});
        List<MessageDom> messages = new ArrayList<>();
        while (cursor.moveToNext()) {
            messages.add(readMessage(cursor));
        }
        cursor.close();
        return messages;
    }

    /**
     * Stores the message for its username unless one with the same id is stored already; returns
     * whether it was new.
     */
    public synchronized boolean saveMessage(MessageDom message) {
        // The check and the insert run under this object's lock, so two threads using one instance
        // cannot both insert the same id.
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.rawQuery("select 1 from message where USERNAME=? and id=?",
                new String[]{String.valueOf(message.getUsername()), String.valueOf(message.getId())});
        boolean known = cursor.moveToFirst();
        cursor.close();
        // A repeat leaves the stored row untouched, including its read flag.
        if (known) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("USERNAME", message.getUsername());
        values.put("id", message.getId());
        values.put("sender", message.getSender());
        values.put("sender_time", message.getSendTime());
        values.put("msg_image_type", message.getImageType());
        values.put("msg_image_content", message.getImageUrl());
        values.put("content", message.getContent());
        values.put("door_no", message.getDoorNo());
        values.put("read", message.getRead());
        db.insert("message", null, values);
        return true;
    }

    /**
     * One entry per sender, newest conversation first: the sender's latest message, with read 0
     * when any message from that sender is unread, else 1.
     */
    public List<MessageDom> getContacts(String username) {
        SQLiteDatabase db = database.getReadableDatabase();
        // Newest first, so the first row seen for each sender is its latest message.
        Cursor cursor = db.rawQuery("select * from message where USERNAME=? order by sender_time desc, id desc",
                new String[]{String.valueOf(username)});
        List<MessageDom> contacts = new ArrayList<>();
        Set<String> senders = new HashSet<>();
        Set<String> unreadSenders = new HashSet<>();
        // Example: sender A has rows (newest, read 1) and (older, read 0). The newest row becomes
        // A's entry, and the older one puts A in unreadSenders.
        while (cursor.moveToNext()) {
            MessageDom message = readMessage(cursor);
            if (message.getRead() == 0) {
                unreadSenders.add(message.getSender());
            }
            if (senders.add(message.getSender())) {
                contacts.add(message);
            }
        }
        cursor.close();
        for (MessageDom contact : contacts) {
            // Changes only the returned beans; the table is not updated.
            contact.setRead(unreadSenders.contains(contact.getSender()) ? 0 : 1);
        }
        return contacts;
    }

    /**
     * Marks every message from this sender to the user as read.
     */
    public void markRead(String username, String sender) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        database.getWritableDatabase().update("message", values, "USERNAME=? and sender=?",
                new String[]{String.valueOf(username), String.valueOf(sender)});
    }

    /**
     * Columns are looked up by name, so the column order of "select *" does not matter.
     */
    private MessageDom readMessage(Cursor cursor) {
        MessageDom message = new MessageDom();
        message.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
        message.setSender(cursor.getString(cursor.getColumnIndex("sender")));
        message.setSendTime(cursor.getString(cursor.getColumnIndex("sender_time")));
        message.setImageType(cursor.getInt(cursor.getColumnIndex("msg_image_type")));
        message.setImageUrl(cursor.getString(cursor.getColumnIndex("msg_image_content")));
        message.setContent(cursor.getString(cursor.getColumnIndex("content")));
        message.setDoorNo(cursor.getString(cursor.getColumnIndex("door_no")));
        message.setRead(cursor.getInt(cursor.getColumnIndex("read")));
        return message;
    }
}
