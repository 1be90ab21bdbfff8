/*
 * Keeps a room_user table of the people attached to rooms, inserting or updating by emp_id and
 * listing everyone in a given room. saveRoomUser looks the employee up first and then inserts or
 * overwrites the whole row. Saving the same emp_id with a new room_id therefore moves that
 * employee's existing rows to the new room. getRoomUsers maps every column except room_id back
 * into beans.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.RoomUserBean;
import com.veltebex.topkeeper.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间用户列表
 *
 */
public class RoomUserDao {


    /**
     * Public and static; each constructor call replaces it for all instances.
     */
    public static AppDatabaseHelper dbHelper;

    /**
     * 构造函数：创建RoomUserDao对象
     *
     * @param context 上下文。
     */
    public RoomUserDao(Context context) {
        dbHelper = AppDatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized on the instance, so calls through one object do not interleave the lookup and
     * the write. It returns -1 whether it inserted, updated or found the database closed.
     */
    public synchronized Integer saveRoomUser(RoomUserBean bean){

        LogUtil.verbose("msg :" + bean.toString());

        SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();

        if(dbWriter.isOpen()){

            //查找是否存在
            Cursor cursor = dbWriter.rawQuery("select * from room_user where emp_id = ?", new String[]{bean.getEmpId()});

            // Both branches share these values, so an update replaces every column, including
            // room_id and status, with the bean's current state.
            ContentValues values = new ContentValues();

            values.put("room_id", bean.getRoomId());
            values.put("emp_id", bean.getEmpId());
            values.put("emp_name", bean.getEmpName());
            values.put("app_account", bean.getAppAccount());
            values.put("start_date", bean.getStartDate());
            values.put("end_date", bean.getEndDate());
            values.put("status", bean.getStatus());
            values.put("finger_print_count", bean.getFingerPrintsCount());

            // Zero rows for this emp_id means a new employee; otherwise every row with that emp_id
            // is overwritten.
            if (cursor.getCount() == 0){

                long ret = dbWriter.insert("room_user", null, values);

                LogUtil.verbose("开始保存房间用户列表:是否成功？ ret = " + ret + " 保存的社区名称是：" + bean.toString());
            }else{
                //修改已存在的房间用户
                long ret = dbWriter.update("room_user", values, "emp_id = ?", new String[]{bean.getEmpId()});

                LogUtil.verbose("开始保存房间用户列表:更新是否成功？ ret = " + ret + " 更新的社区名称是：" + bean.toString());

            }

            cursor.close();

        }
        return -1;
    }

    public List<RoomUserBean> getRoomUsers(String roomId){

        SQLiteDatabase dbWriter = dbHelper.getReadableDatabase();

        List<RoomUserBean> resultList = new ArrayList<RoomUserBean>();

        // Filters on room_id only; no username condition is applied.
        Cursor cursor = dbWriter.rawQuery("select * from room_user where room_id = ?", new String[]{roomId});

        // An empty result leaves the list empty; it is never null.
        if (cursor.moveToFirst()) {

            do {

                String emp_id = cursor.getString(cursor.getColumnIndex("emp_id"));
                String emp_name = cursor.getString(cursor.getColumnIndex("emp_name"));
                String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
                String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
                String app_account = cursor.getString(cursor.getColumnIndex("app_account"));
                int finger_print_count = cursor.getInt(cursor.getColumnIndex("finger_print_count"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));

                // room_id is not copied into the bean, so the returned beans carry only the
                // employee fields read above.
                RoomUserBean bean = new RoomUserBean();
                bean.setEmpId(emp_id);
                bean.setEmpName(emp_name);
                bean.setStartDate(start_date);
                bean.setEndDate(end_date);
                bean.setAppAccount(app_account);
                bean.setFingerPrintsCount(finger_print_count);
                bean.setStatus(status);

                resultList.add(bean);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return resultList;
    }

}
