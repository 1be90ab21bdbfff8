/*
 * Keeps communities in the SQLite table community. saveCommunity inserts or updates one bean by
 * id, and findAllCommunities reads back the distinct names stored for the user in the username
 * preference. The helper is a public static field reassigned by every constructor, so all
 * instances share the latest one.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.CommunityBean;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityDao {

	public static AppDatabaseHelper database;

	public CommunityDao(Context context) {
		database = AppDatabaseHelper.getInstance(context);
	}

	/**
	 * synchronized locks only this instance. The row is matched by id alone, not by username, so
	 * saving an existing id rewrites that row's name and username. It returns -1 whether the write
	 * succeeded, failed, or was skipped.
	 */
	public synchronized Integer saveCommunity(CommunityBean communityBeanList) {

		LogUtil.verbose("msg :" + communityBeanList.toString());

		SQLiteDatabase db = database.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from community where id=? ", new String[]{String.valueOf(communityBeanList.getId())});
			ContentValues values = new ContentValues();
			values.put("community_name", communityBeanList.getCommunityName());
			values.put("username", communityBeanList.getUsername());
			values.put("id", communityBeanList.getId());
			if (cursor.getCount() == 0) {
				long ret = db.insert("community", null, values);
				LogUtil.verbose("开始保存社区列表:是否成功？ ret = " + ret + " 保存的社区名称是："
						+ communityBeanList.toString());
			} else {
				int ret = db.update("community", values, "id=? ", new String[]{String.valueOf(communityBeanList.getId())});
				LogUtil.verbose("开始保存社区列表:更新是否成功？ ret = " + ret + " 更新的社区名称是："
						+ communityBeanList.toString());
			}
			cursor.close();
		}
		return -1;
	}

	public List<CommunityBean> findAllCommunities() {
		SQLiteDatabase db = database.getReadableDatabase();
		List<CommunityBean> communityBeans = new ArrayList<>();
		// group by community_name yields one row per name, and only the name is copied into each
		// bean. With no rows the list is empty, not null.
		Cursor cursor = db.rawQuery("select * from community where username = ? group by community_name", new String[]{PrefUtil.getStringPref("username")});
		if (cursor.moveToFirst()) {
			do {
				CommunityBean communityBean = new CommunityBean();
				communityBean.setCommunityName(cursor.getString(cursor.getColumnIndex("community_name")));
				communityBeans.add(communityBean);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return communityBeans;
	}
}
