/*
 * Persists door-opening records in the record table and tracks which still need uploading through
 * the upload_state column: 1 is pending and 0 is set once sent. saveRecord inserts a row whose
 * upload_state comes from the bean's commId. getPendingUploadRecords returns the current user's
 * pending rows, and markRecordsUploaded clears the flag on them by id after the caller has sent
 * them. cursorToRecord is the shared mapping from a row back to a bean, used by both readers.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.OperationLogBean;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RecordDao类：开门记录Record的DAO类。完成开门记录Record对应数据库表的CRUD及与对象的映射。
 */
public class RecordDao {

	// 数据库辅助类对象
	public static AppDatabaseHelper dbHelper;
	
	/**
	 * 构造函数：创建RecordDao对象
	 * @param context 上下文。
	 */
	public RecordDao(Context context) {

        // Reassigns the static helper shared by every RecordDao instance.
        dbHelper = AppDatabaseHelper.getInstance(context);
	}

	/**
	 * 将游标对象映射为开门记录对象
	 * @param cursor 游标对象。
	 * @return 开门记录对象。
	 */
    private OperationLogBean cursorToRecord(Cursor cursor) {
		
    	// Expects the cursor already positioned on a row with every mapped column present, which
    	// the select * queries here provide.
    	OperationLogBean record = new OperationLogBean();
    	
		record.setId(cursor.getInt(cursor.getColumnIndex("id")));
		record.setOpUser(cursor.getString(cursor.getColumnIndex("op_user")));
		record.setDevName(cursor.getString(cursor.getColumnIndex("dev_name")));
		record.setDevMac(cursor.getString(cursor.getColumnIndex("dev_mac")));
		record.setDevSn(cursor.getString(cursor.getColumnIndex("dev_sn")));
		// upload_state is carried in the bean's commId field, mirroring saveRecord, which writes
		// commId back into that column.
		record.setCommId(cursor.getInt(cursor.getColumnIndex("upload_state")));
		record.setEventTime(cursor.getString(cursor.getColumnIndex("event_time")));
		record.setActionTime(cursor.getInt(cursor.getColumnIndex("action_time"))); //action_time
		record.setOpTime(cursor.getInt(cursor.getColumnIndex("op_time")));  //op_time
		record.setOpRet(cursor.getInt(cursor.getColumnIndex("op_ret")));  //op_ret
		
		return record;
    }

    /**
     * 获取当前用户待上传（upload_state为1）的开门记录。
     * @return 开门记录数组，无记录时为null。
     */
    public ArrayList<OperationLogBean> getPendingUploadRecords(){

        String username = PrefUtil.getStringPref("username");

        SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();

        ArrayList<OperationLogBean> records = null;

        // op_user is matched against the username stored in preferences, so pending records saved
        // under other users are not returned.
        Cursor cursor = dbWriter.rawQuery("select * from record where op_user=? and upload_state=?", new String[]{username, Integer.toString(1)});

        // An empty result gives null rather than an empty list, so callers must check for null
        // before iterating.
        if(cursor.getCount() == 0){
            cursor.close();
            return null;
        }else if (cursor.moveToFirst()){
            records = new ArrayList<OperationLogBean>();
            // Each pass maps the current row before advancing, and the loop ends once the cursor
            // moves past the last row.
            while (!cursor.isAfterLast()) {
                records.add(cursorToRecord(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return records;
    }

	/**
	 * 获取指定用户下的开门记录。
     * @param username 指定用户名。
	 * @return 开门记录数组。
	 */
    public List<OperationLogBean> getRecordsByUser(String username) {
		
		SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();

        List<OperationLogBean> records = null;

        // Rows come back ordered by event_time, highest value first.
        Cursor cursor = dbWriter.rawQuery("select * from record where op_user=? order by event_time DESC ", new String[]{username});
			
		// As with pending records, no rows yields null rather than an empty list.
		if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            if (cursor.moveToFirst()) {

                records = new ArrayList<OperationLogBean>();

			    while (!cursor.isAfterLast()) {
                    records.add(cursorToRecord(cursor));
				    cursor.moveToNext();
			    }
            }

	        cursor.close();
        }

			return records;
	}

	/**
	 * 保存一条开门记录
	 * @param record 开门记录对象。
	 */
	public void saveRecord(OperationLogBean record) {

		LogUtil.verbose("save record :" + record.toString());
		
		SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
		long ret;
		// Nothing is written when the database is not open. The insert result is only logged, with
		// -1 meaning failure, so the caller is not told whether the save worked.
		if(dbWriter.isOpen()) {
			
			ContentValues values = new ContentValues();
			
			values.put("dev_mac", record.getDevMac());
			values.put("dev_name", record.getDevName());
			values.put("dev_sn", record.getDevSn());
			values.put("upload_state", record.getCommId());
			values.put("event_time", record.getEventTime());
			values.put("action_time", record.getActionTime()); //action_time
			values.put("op_time", record.getOpTime());  //op_time
			values.put("op_ret", record.getOpRet());  //op_ret
			values.put("op_user", record.getOpUser());
			
			// No id is put in the values, so the row's id is assigned by the table on insert.
			ret = dbWriter.insert("record", null, values);

            LogUtil.verbose("开始保存开门记录:是否成功？ ret = " + ret + " 保存的设备是：" + record.toString());
		}
	}

	/**
	 * 将指定开门记录标记为已上传（upload_state置为0）
	 * @param records 已上传到服务器的采集开门记录数组。
	 */
	public void markRecordsUploaded(ArrayList<OperationLogBean> records) {
		
		// A null or empty list returns before any database handle is requested.
		if(records == null || records.size() <= 0)
			return;

		SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();

		if(dbWriter.isOpen()) {

			for (OperationLogBean record:records){

                ContentValues values = new ContentValues();

                // Setting the flag to 0 drops the row from the next getPendingUploadRecords
                // result; each record is updated on its own, with no surrounding transaction.
                values.put("upload_state", 0);

				// Matches on the record's id, so a record saved after the list was read stays pending.
				dbWriter.update("record", values, "id=?", new String[]{Integer.toString(record.getId())});

			}
		}
	}
}
