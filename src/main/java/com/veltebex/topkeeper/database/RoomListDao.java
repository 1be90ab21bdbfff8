/*
 * Stores rooms in the SQLite table room_list, one row per community_code and room_id pair. Each
 * save writes every field of a RoomInfo through buildValues.
 */
package com.veltebex.topkeeper.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.RoomInfo;
import com.veltebex.topkeeper.util.LogUtil;

/**
 * 保存房间列表
 */
@SuppressLint("UseSparseArrays")
public class RoomListDao {

	/**
	 * Set by the first getInstance call and reused afterwards. The public constructor still allows
	 * separate instances, each holding its own helper reference.
	 */
	private static RoomListDao instance;
	private AppDatabaseHelper database;

	public RoomListDao(Context context) {
		this.database = AppDatabaseHelper.getInstance(context);
	}

	/**
	 * The context given on later calls is ignored once an instance exists.
	 */
	public static RoomListDao getInstance(Context context) {
		if (instance == null) {
			instance = new RoomListDao(context);
		}
		return instance;
	}

	public void saveRoom(RoomInfo roomInfo) {
		SQLiteDatabase db = database.getWritableDatabase();
		if (db.isOpen()) {
			// room_id is turned into a string because selection arguments are strings. The same
			// pair of values picks the row to update below.
			Cursor cursor = db.rawQuery("select * from room_list where community_code=? and room_id=?", new String[]{roomInfo.getCommunityCode(), String.valueOf(roomInfo.getRoomId())});
			if (cursor.getCount() == 0) {
				ContentValues cv = buildValues(roomInfo);
				long ret = db.insert("room_list", null, cv);
				LogUtil.verbose("开始保存门禁数据:是否成功？ ret = " + ret + " 保存的设备是："
						+ roomInfo.toString());
			} else {
				ContentValues cv = buildValues(roomInfo);
				int ret = db.update("room_list", cv,
						"community_code=? and room_id=?", new String[]{roomInfo.getCommunityCode(), String.valueOf(roomInfo.getRoomId())});
				LogUtil.verbose("开始保存门禁数据:更新是否成功？ ret = " + ret + " 更新的设备是："
						+ roomInfo.toString());

			}
			cursor.close();
		}
	}

	/**
	 * Used for both insert and update, so an update rewrites all eight columns, including the two
	 * key columns with their matched values.
	 */
	private ContentValues buildValues(RoomInfo roomInfo) {
		ContentValues cv = new ContentValues();

		cv.put("community_code", roomInfo.getCommunityCode());
		cv.put("community", roomInfo.getCommunity());
		cv.put("building", roomInfo.getBuilding());
		cv.put("room_code", roomInfo.getRoomCode());
		cv.put("room_name", roomInfo.getRoomName());
		cv.put("room_id", roomInfo.getRoomId());
		cv.put("start_datetime", roomInfo.getStartDatetime());
		cv.put("end_datetime", roomInfo.getEndDatetime());
		return cv;
	}
}
