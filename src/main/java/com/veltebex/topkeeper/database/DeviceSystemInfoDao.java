/*
 * Stores and loads device settings records in the device_system_info table, keyed by the pair of
 * username and device MAC. Each public method gets the database from the shared helper and returns
 * early if it is not open. Objects and columns are converted by the two private mappers, so both
 * must list the same columns.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.veltebex.topkeeper.model.SystemInfo;

public class DeviceSystemInfoDao {
	/**
	 * Static, so all instances share one helper, and each constructor call reassigns it from the
	 * helper's getInstance.
	 */
	private static AppDatabaseHelper dbHelper;

	public DeviceSystemInfoDao(Context context) {
		dbHelper = AppDatabaseHelper.getInstance(context);
	}

	/**
	 * Reads only the cursor's current row, so the caller must first position the cursor on a valid
	 * row; columns are found by name, so their order in the select does not matter.
	 */
	private SystemInfo toDeviceSystemInfo(Cursor cursor) {
		SystemInfo sysInfo = new SystemInfo();

		sysInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		sysInfo.setDevMac(cursor.getString(cursor.getColumnIndex("dev_mac")));
		sysInfo.setWiegand(cursor.getInt(cursor.getColumnIndex("wiegand")));
		sysInfo.setRegCardNum(cursor.getInt(cursor.getColumnIndex("reg_card_num")));
		sysInfo.setOpenDelay(cursor.getInt(cursor.getColumnIndex("open_delay")));
		sysInfo.setRegPhoneNum(cursor.getInt(cursor.getColumnIndex("reg_phone_num")));
		sysInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		sysInfo.setControlWay(cursor.getInt(cursor.getColumnIndex("control_way")));
		sysInfo.setMaxContainer(cursor.getInt(cursor.getColumnIndex("max_container")));
		sysInfo.setDevDoorNo(cursor.getInt(cursor.getColumnIndex("device_door_no")));
		sysInfo.setDevMifare(cursor.getInt(cursor.getColumnIndex("device_mifare_section")));
		sysInfo.setDevSectionKey(cursor.getString(cursor.getColumnIndex("device_section_key")));
		sysInfo.setDevType(cursor.getInt(cursor.getColumnIndex("device_type")));
		return sysInfo;
	}

	/**
	 * Includes the two key columns, so an update also writes username and dev_mac, with the same
	 * values its where clause matches on.
	 */
	private ContentValues toContentValues(SystemInfo sysInfo) {
		ContentValues values = new ContentValues();
		values.put("username", sysInfo.getUsername());
		values.put("dev_mac", sysInfo.getDevMac());
		values.put("wiegand", sysInfo.getWiegand());
		values.put("open_delay", sysInfo.getOpenDelay());
		values.put("reg_card_num", sysInfo.getRegCardNum());
		values.put("reg_phone_num", sysInfo.getRegPhoneNum());
		values.put("version", sysInfo.getVersion());
		values.put("control_way", sysInfo.getControlWay());
		values.put("max_container", sysInfo.getMaxContainer());
		values.put("device_door_no", sysInfo.getDevDoorNo());
		values.put("device_mifare_section", sysInfo.getDevMifare());
		values.put("device_section_key", sysInfo.getDevSectionKey());
		values.put("device_type", sysInfo.getDevType());
		return values;
	}

	/**
	 * Returns null when the database is closed or no row matches; if several rows match, each pass
	 * overwrites sysInfo, so the last row in cursor order wins.
	 */
	public SystemInfo query(String name, String devMac) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(!db.isOpen()) return null; 

		Cursor cursor = null;
		SystemInfo sysInfo = null;
		cursor = db.rawQuery("select * from device_system_info where username=? and dev_mac=?",
				new String[]{name, devMac});
		if(cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				sysInfo = toDeviceSystemInfo(cursor);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return sysInfo;
	}

	/**
	 * Works as insert-or-update: the select only counts matches, then inserts when there are none
	 * and otherwise updates every row with this username and dev_mac.
	 */
	public void save(SystemInfo sysInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(!db.isOpen()) return; 

		Cursor cursor = null;
		cursor = db.rawQuery("select * from device_system_info where username=? and dev_mac=?",
				new String[]{sysInfo.getUsername(), sysInfo.getDevMac()});
		ContentValues contents = toContentValues(sysInfo); 
		if(cursor.getCount() == 0) {
			db.insert("device_system_info", null, contents);
		} else {
			db.update("device_system_info", 
					contents, 
					"username=? and dev_mac=?", 
					new String[]{sysInfo.getUsername(), sysInfo.getDevMac()});
		}
		cursor.close();
	}

	/**
	 * Only username and dev_mac are used, and every matching row is removed.
	 */
	public void delete(SystemInfo sysInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(!db.isOpen()) return; 

		db.delete("device_system_info", 
				"username=? and dev_mac=?", 
				new String[] {sysInfo.getUsername(), sysInfo.getDevMac()});
	}
}
