/*
 * Persists access-control devices in the SQLite table access_dev_table, one row per username and
 * serial (devSn) pair. Rows can be looked up by serial, by MAC, or by the shake_open and auto_open
 * flags. Every finder turns rows into AccessDevBean objects through readDevice. saveDevice inserts
 * or updates a row, and on insert it also records a SystemInfo entry through DeviceSystemInfoDao.
 * findDevicesByUser and the two flag finders return null rather than an empty list when nothing
 * matches, so callers must check for null.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.SystemInfo;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;

import java.util.ArrayList;

public class AccessDeviceDao {

	/**
	 * Static, so every constructor call overwrites it and all instances use the helper from the
	 * latest construction.
	 */
	private static AppDatabaseHelper database;

	/**
	 * Callable only inside this class, and it leaves the shared helper untouched, so an instance
	 * made this way depends on an earlier public constructor call.
	 */
	private AccessDeviceDao() {

	}

	public AccessDeviceDao(Context context) {
		database = AppDatabaseHelper.getInstance(context);
	}

	/**
	 * Returns the first row matching both username and serial, or null when none match. The cursor
	 * is closed on both paths.
	 */
	public AccessDevBean findDevice(String username, String devSn) {
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from access_dev_table where username=? and devSn=?", new String[]{username, devSn});
		if (cursor.getCount() != 0) {
			AccessDevBean accessDevBean = null;
			if (cursor.moveToFirst()) {
				accessDevBean = readDevice(cursor);
			}
			cursor.close();
			return accessDevBean;
		}
		cursor.close();
		return null;
	}

	/**
	 * 查找指定用户下的设备列表，没有设备时返回null
	 */
	public ArrayList<AccessDevBean> findDevicesByUser(String username) {
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from access_dev_table where username=? ", new String[]{username});
		// There is no ORDER BY, so rows come back in SQLite's order; the ordernumber column is
		// read into each bean but is not used for sorting.
		ArrayList<AccessDevBean> accessDevices = new ArrayList<AccessDevBean>();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					AccessDevBean accessDevBean = readDevice(cursor);
					accessDevices.add(accessDevBean);
					cursor.moveToNext();
				}
			}
			cursor.close();
			return accessDevices;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Maps the cursor's current row by column name, so it does not depend on column order. The
	 * caller must already have moved the cursor onto a row.
	 */
	private AccessDevBean readDevice(Cursor cursor) {
		AccessDevBean device = new AccessDevBean();
		int usernameIndex = cursor.getColumnIndex("username");
		device.setUsername(cursor.getString(usernameIndex));
		int devSnIndex = cursor.getColumnIndex("devSn");
		device.setDevSn(cursor.getString(devSnIndex));
		int devMacIndex = cursor.getColumnIndex("devMac");
		device.setDevMac(cursor.getString(devMacIndex));
		int devNameIndex = cursor.getColumnIndex("devName");
		device.setDevName(cursor.getString(devNameIndex));
		int startDateIndex = cursor.getColumnIndex("startDate");
		device.setStartDate(cursor.getString(startDateIndex));
		// The stored column is spelled endData and feeds setEndDate. buildValues and
		// buildUpdateValues write the same spelling, so changing it means changing all three.
		int endDataIndex = cursor.getColumnIndex("endData");
		device.setEndDate(cursor.getString(endDataIndex));
		int eKeyIndex = cursor.getColumnIndex("eKey");
		device.setEKey(cursor.getString(eKeyIndex));
		int devTypeIndex = cursor.getColumnIndex("devType");
		device.setDevType(cursor.getInt(devTypeIndex));
		int encryptionIndex = cursor.getColumnIndex("encryption");
		device.setEncryption(cursor.getInt(encryptionIndex));
		int netWorkSupportIndex = cursor.getColumnIndex("networkSupport");
		device.setNetWorkSupport(cursor.getInt(netWorkSupportIndex));
		int openTypeIndex = cursor.getColumnIndex("openType");
		device.setOpenType(cursor.getInt(openTypeIndex));
		int privilegeIndex = cursor.getColumnIndex("privilege");
		device.setPrivilege(cursor.getInt(privilegeIndex));
		int verifiedIndex = cursor.getColumnIndex("verified");
		device.setVerified(cursor.getInt(verifiedIndex));
		int useCountIndex = cursor.getColumnIndex("useCount");
		device.setUseCount(cursor.getInt(useCountIndex));
		int ordernumberIndex = cursor.getColumnIndex("ordernumber");
		device.setOrderNum(cursor.getInt(ordernumberIndex));
		int functionIndex = cursor.getColumnIndex("function");
		device.setFunction(cursor.getString(functionIndex));
		int enableIndex = cursor.getColumnIndex("enable");
		device.setEnable(cursor.getInt(enableIndex));
		int super_manager_pwd_index = cursor.getColumnIndex("super_manager_pwd");
		device.setDevManagerPassword(cursor.getString(super_manager_pwd_index));
		int section_index = cursor.getColumnIndex("section");
		device.setSection(cursor.getString(section_index));
		int sectionKey_index = cursor.getColumnIndex("sectionkey");
		device.setSectionKey(cursor.getString(sectionKey_index));
		int door_no_index = cursor.getColumnIndex("door_no");
		device.setDoorNo(cursor.getInt(door_no_index));
		int cardNo_index = cursor.getColumnIndex("cardno");
		device.setCardNo(cursor.getString(cardNo_index));
		int shake_open_index = cursor.getColumnIndex("shake_open");
		device.setShakeOpen(cursor.getInt(shake_open_index));
		int auto_open_index = cursor.getColumnIndex("auto_open");
		device.setAutoOpen(cursor.getInt(auto_open_index));
		return device;
	}

	/**
	 * Deletes every row for every user, since the where clause is null, and then closes the handle
	 * it got; later calls get a handle from the helper again.
	 */
	public void clearAll() {
		SQLiteDatabase database = this.database.getReadableDatabase();
		database.delete("access_dev_table", null, null);
		database.close();
	}

	public void saveDevice(AccessDevBean device) {
		SQLiteDatabase db = database.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from access_dev_table where devSn=? and username=?", new String[]{device.getDevSn(), device.getUsername()});
			// Rows are matched on serial plus username. Insert uses buildValues, which includes
			// ordernumber. Update uses buildUpdateValues, which omits it, so an existing order
			// number survives. Neither writes shake_open or auto_open, so those flags also survive
			// an update.
			if (cursor.getCount() == 0) {
				ContentValues values = buildValues(device);
				// saveSystemInfo runs whatever insert returns, including -1.
				long ret = db.insert("access_dev_table", null, values);
				// 存储SystemInfo
				saveSystemInfo(device);
				LogUtil.verbose("开始保存门禁数据:是否成功？ ret = " + ret + " 保存的设备是："
						+ device.toString());
			} else {
				// Any update rewrites every column in buildUpdateValues, including username and
				// devSn with the same values they were matched on.
				ContentValues values = buildUpdateValues(device);
				int ret = db.update("access_dev_table", values,
						("devSn=? and username=?"), new String[]{device.getDevSn(), device.getUsername()});
				LogUtil.verbose("开始保存门禁数据:更新是否成功？ ret = " + ret + " 更新的设备是："
						+ device.toString());
			}
			cursor.close();
		}
	}

	/**
	 * Does nothing when the user, serial or MAC is null. A row is removed only when all three
	 * match.
	 */
	public void deleteDevice(String user, AccessDevBean dev) {
		if (user == null) {
			return;
		}
		if (dev.getDevSn() == null || dev.getDevMac() == null) {
			return;
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("access_dev_table", ("username=? and devSn=? and devMac=?"), new String[]{user, dev.getDevSn(), dev.getDevMac()});
		}
	}

	/**
	 * The username comes from the stored preference, not from a parameter, so the row touched
	 * belongs to the currently saved user.
	 */
	public void updateNameAndDoor(String devSn, String devName, int doorNo) {
		SQLiteDatabase db = database.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from access_dev_table where username=? and devSn=?", new String[]{PrefUtil.getStringPref("username"), devSn});
			ContentValues values = new ContentValues();
			// A null or empty name leaves devName out, so an existing name is kept.
			if ((devName != null) && (devName.length() > 0))
				values.put("devName", devName);
			// Accepts -1 through 255 inclusive. For example, 255 or -1 is stored, while 256 or 300
			// is skipped and the existing door_no stays.
			if ((doorNo >= -1) && (doorNo < 256)) {
				values.put("door_no", Integer.valueOf(doorNo));
			}
			if (cursor.getCount() == 0) {
				// The inserted row carries devName and door_no under this user and serial.
				values.put("username", PrefUtil.getStringPref("username"));
				values.put("devSn", devSn);
				db.insert("access_dev_table", null, values);
			} else if (values.size() > 0) {
				db.update("access_dev_table", values, "username=? and devSn=?", new String[]{PrefUtil.getStringPref("username"), devSn});
			}
			cursor.close();
		}
	}

	/**
	 * If several rows share this username and MAC, the loop overwrites the bean on each pass, so
	 * the last row read is returned.
	 */
	public AccessDevBean findDeviceByMac(String userName, String devMac) {
		if ((userName == null) || (devMac == null)) {
			return null;
		}
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from access_dev_table where username=? and devMac=?", new String[]{userName, devMac});
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		AccessDevBean accessDevBean = null;
		if (cursor.moveToFirst())
			while (!cursor.isAfterLast()) {
				accessDevBean = readDevice(cursor);
				cursor.moveToNext();
			}
		cursor.close();
		return accessDevBean;
	}

	/**
	 * Same columns as buildValues except ordernumber, so updating a device keeps its stored
	 * ordering.
	 */
	private ContentValues buildUpdateValues(AccessDevBean dev) {
		ContentValues values = new ContentValues();
		values.put("devSn", dev.getDevSn());
		values.put("devMac", dev.getDevMac());
		values.put("devName", dev.getDevName());
		values.put("devType", dev.getDevType());
		values.put("privilege", dev.getPrivilege());
		values.put("openType", dev.getOpenType());
		values.put("verified", dev.getVerified());
		values.put("startDate", dev.getStartDate());
		values.put("endData", dev.getEndDate());
		values.put("useCount", dev.getUseCount());
		values.put("eKey", dev.getEKey());
		values.put("encryption", dev.getEncryption());
		values.put("networkSupport", dev.getNetWorkSupport());
		values.put("username", dev.getUsername());
		values.put("function", dev.getFunction());
		values.put("super_manager_pwd", dev.getDevManagerPassword());
		values.put("section", dev.getSection());
		values.put("sectionkey", dev.getSectionKey());
		values.put("door_no", Integer.valueOf(dev.getDoorNo()));
		values.put("cardno", dev.getCardNo());
		String startDate = dev.getStartDate();
		String endDate = dev.getEndDate();
		// enable is forced to 0 when either date is null or empty. For example, startDate "a" with
		// endDate "" stores 0 whatever getEnable() returns; only when both dates are non-empty is
		// the bean's value kept.
		if (((startDate == null) || (endDate == null) || (startDate.isEmpty()) || (endDate.isEmpty()))) {
			values.put("enable", Integer.valueOf(0));
		}else{
			values.put("enable", Integer.valueOf(dev.getEnable()));
		}
		return values;
	}

	/**
	 * Selects rows of this user whose shake_open is 1, passing 1 as a string because selection
	 * arguments are strings. Returns null when none match.
	 */
	public ArrayList<AccessDevBean> findShakeOpenDevices(String user) {
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("access_dev_table", null, "username=? and shake_open=?", new String[]{user, String.valueOf(1)}, null, null, null);
		ArrayList<AccessDevBean> accessDevices = new ArrayList<>();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					AccessDevBean accessDevBean = readDevice(cursor);
					accessDevices.add(accessDevBean);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} else {
			cursor.close();
			return null;
		}
		return accessDevices;
	}

	/**
	 * Writes only shake_open on the row matched by serial and username; if no row matches, nothing
	 * is created.
	 */
	public void updateShakeOpen(AccessDevBean device) {
		SQLiteDatabase db = database.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("shake_open", Integer.valueOf(device.getShakeOpen()));
			int ret = db.update("access_dev_table", values, "devSn=? and username=?", new String[]{device.getDevSn(), device.getUsername()});
			LogUtil.verbose("开启摇一摇开门是否成功？ ret = " + ret + " 更新的设备是："
					+ device.getDevName());
		}
	}

	/**
	 * Same as findShakeOpenDevices but filters on auto_open equal to 1. It also returns null when
	 * no row matches.
	 */
	public ArrayList<AccessDevBean> findAutoOpenDevices(String user) {
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("access_dev_table", null, "username=? and auto_open=?", new String[]{user, String.valueOf(1)}, null, null, null);
		ArrayList<AccessDevBean> accessDevices = new ArrayList<>();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					AccessDevBean accessDevBean = readDevice(cursor);
					accessDevices.add(accessDevBean);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} else {
			cursor.close();
			return null;
		}
		return accessDevices;
	}

	/**
	 * Writes only auto_open on the matching row and creates none when the serial and username are
	 * absent.
	 */
	public void updateAutoOpen(AccessDevBean device) {
		SQLiteDatabase db = database.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("auto_open", Integer.valueOf(device.getAutoOpen()));
			int ret = db.update("access_dev_table", values, "devSn=? and username=?", new String[]{device.getDevSn(), device.getUsername()});
			LogUtil.verbose("开启靠近开门是否成功？ ret = " + ret + " 更新的设备是："
					+ device.getDevName());
		}
	}

	/**
	 * Returns false for a null argument; otherwise true when at least one row of this user has the
	 * MAC.
	 */
	public boolean hasDeviceByMac(String username, String mac) {
		if (username == null || mac == null) {
			return false;
		}
		SQLiteDatabase database = this.database.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from access_dev_table where username=? and devMac=?", new String[]{username, mac});
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Called only from the insert path of saveDevice. It takes the username from the preference
	 * rather than from the device, so the entry can differ from the saved row's username if the
	 * two disagree.
	 */
	private void saveSystemInfo(AccessDevBean device) {

		SystemInfo systemInfo = new SystemInfo();

		systemInfo.setUsername(PrefUtil.getStringPref("username"));
		systemInfo.setDevMac(device.getDevMac());

		DeviceSystemInfoDao systemInfoDao = new DeviceSystemInfoDao(BaseApplication.getAppContext());
		systemInfoDao.save(systemInfo);
	}

	/**
	 * 根据username更新门禁设备表中的门禁卡号
	 */
	public void updateCardNo(String username, String cardNo) {
		// A null username or card number leaves the table untouched. Otherwise every device row of
		// that user gets the same card number.
		if (username == null || cardNo == null) {
			return;
		}
		SQLiteDatabase database = this.database.getWritableDatabase();
		if (database.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("cardno", cardNo);
			database.update("access_dev_table", values, "username=?", new String[]{username});
		}
	}

	/**
	 * Full column set for a first insert, including ordernumber.
	 */
	private ContentValues buildValues(AccessDevBean dev) {
		ContentValues values = new ContentValues();
		values.put("devSn", dev.getDevSn());
		values.put("devMac", dev.getDevMac());
		values.put("devName", dev.getDevName());
		values.put("devType", dev.getDevType());
		values.put("privilege", dev.getPrivilege());
		values.put("openType", dev.getOpenType());
		values.put("verified", dev.getVerified());
		values.put("startDate", dev.getStartDate());
		values.put("endData", dev.getEndDate());
		values.put("useCount", dev.getUseCount());
		values.put("eKey", dev.getEKey());
		values.put("encryption", dev.getEncryption());
		values.put("networkSupport", dev.getNetWorkSupport());
		values.put("ordernumber", Integer.valueOf(dev.getOrderNum()));
		values.put("username", dev.getUsername());
		values.put("function", dev.getFunction());
		values.put("super_manager_pwd", dev.getDevManagerPassword());
		values.put("section", dev.getSection());
		values.put("sectionkey", dev.getSectionKey());
		values.put("door_no", Integer.valueOf(dev.getDoorNo()));
		values.put("cardno", dev.getCardNo());
		String startDate = dev.getStartDate();
		String endDate = dev.getEndDate();

		// Same rule as in buildUpdateValues: a missing or empty start or end date stores enable as
		// 0.
		if ((startDate == null) || (endDate == null) || (startDate.isEmpty()) || (endDate.isEmpty())) {
			values.put("enable", Integer.valueOf(0));
		} else {
			values.put("enable", Integer.valueOf(dev.getEnable()));
		}
		return values;
	}
}
