/*
 * Stores and reads a flat manage_community table in which each row ties one room to its building
 * and community, and is tagged with the username held in preferences. saveCommunity inserts or
 * updates a row keyed on room_id alone. getCommunities, getBuildings and getRooms then narrow down
 * one level at a time, each filtered on the current preference username. A caller passes the
 * community id from the first into the second, and both ids into the third. Beans read back carry
 * only the two columns of their level.
 */
package com.veltebex.topkeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.topkeeper.model.ManageCommunityBean;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区列表
 *
 */
public class ManageCommunityDao {


    /**
     * Shared by all instances: each constructor call reassigns it, so every instance uses the
     * helper from the most recent construction.
     */
    public static AppDatabaseHelper dbHelper;

    /**
     * 构造函数：创建ManageCommunityDao对象
     *
     * @param context 上下文。
     */
    public ManageCommunityDao(Context context) {
        dbHelper = AppDatabaseHelper.getInstance(context);
    }

    /**
     * The lock is this instance, so it serialises the lookup-then-write sequence for calls made
     * through one ManageCommunityDao object. It returns -1 on every path, whether the row was
     * inserted or updated or the database was not open.
     */
    public synchronized Integer saveCommunity(ManageCommunityBean manageCBean){

        LogUtil.verbose("msg :" + manageCBean.toString());

        SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();

        if(dbWriter.isOpen()){

            //查找是否存在
            Cursor cursor = dbWriter.rawQuery("select * from manage_community where room_id=? ", new String[]{manageCBean.getRoomId()});

            // Insert and update share these values, so an update rewrites every column, including
            // username, with the current values. For example, a room_id first saved under user a
            // and saved again while b is logged in ends up tagged with b.
            ContentValues values = new ContentValues();

            values.put("community_id", manageCBean.getCommunityId());
            values.put("community_name", manageCBean.getCommunityName());
            values.put("building_id", manageCBean.getBuildingId());
            values.put("building_name", manageCBean.getBuildingName());
            values.put("room_id", manageCBean.getRoomId());
            values.put("room_name", manageCBean.getRoomName());
            values.put("username", PrefUtil.getStringPref("username"));

            // A count of zero means no row has this room_id yet; one or more matches take the
            // update branch, which rewrites every row with that room_id.
            if (cursor.getCount() == 0){

                long ret = dbWriter.insert("manage_community", null, values);

                LogUtil.verbose("开始保存社区列表:是否成功？ ret = " + ret + " 保存的社区名称是：" + manageCBean.toString());
            }else{
                //修改已存在的社区
                long ret = dbWriter.update("manage_community", values, "room_id=? ", new String[]{manageCBean.getRoomId()});

                LogUtil.verbose("开始保存社区列表:更新是否成功？ ret = " + ret + " 更新的社区名称是：" + manageCBean.toString());

            }

            // The cursor exists only inside the open branch, so it is closed there.
            cursor.close();

        }
        return -1;
    }

    public List<ManageCommunityBean> getCommunities(){

        SQLiteDatabase dbWriter = dbHelper.getReadableDatabase();

            List<ManageCommunityBean> resultList = new ArrayList<ManageCommunityBean>();

            // GROUP BY community_name collapses the rows to one per name, and community_id is a
            // bare column, so SQLite takes it from one of the grouped rows. For example, two rooms
            // in community X with id 7 give a single bean X/7.
            Cursor cursor = dbWriter.rawQuery("select community_name, community_id from manage_community where username = ? group by community_name", new String[]{PrefUtil.getStringPref("username")});

            // moveToFirst is false on an empty result, so an empty list is returned and never
            // null.
            if (cursor.moveToFirst()) {

                do {

                    // getColumnIndex resolves only against the two selected columns; a name
                    // outside the select list would give -1.
                    String communityName = cursor.getString(cursor.getColumnIndex("community_name"));
                    String communityId = cursor.getString(cursor.getColumnIndex("community_id"));

                    ManageCommunityBean manageCommunityBean = new ManageCommunityBean();
                    manageCommunityBean.setCommunityName(communityName);
                    manageCommunityBean.setCommunityId(communityId);

                    resultList.add(manageCommunityBean);

                } while (cursor.moveToNext());
            }

            cursor.close();
            return resultList;
    }

    /**
     * 查询楼栋，需要额外输入社区ID
     */
    public List<ManageCommunityBean> getBuildings( String communityId){

        SQLiteDatabase dbWriter = dbHelper.getReadableDatabase();

            List<ManageCommunityBean> resultList = new ArrayList<ManageCommunityBean>();

            // Same grouping as getCommunities, one level down: rows of one community collapse to
            // one per building_name, with building_id taken from a row in that group.
            Cursor cursor = dbWriter.rawQuery("select building_name, building_id from manage_community where username = ? and community_id = ? group by building_name", new String[]{PrefUtil.getStringPref("username"), communityId});

            if (cursor.moveToFirst()){

                do{

                    String buildingName = cursor.getString(cursor.getColumnIndex("building_name"));
                    String buildingId = cursor.getString(cursor.getColumnIndex("building_id"));

                    ManageCommunityBean manageCommunityBean = new ManageCommunityBean();
                    manageCommunityBean.setBuildingName(buildingName);
                    manageCommunityBean.setBuildingId(buildingId);

                    resultList.add(manageCommunityBean);

                }while (cursor.moveToNext());
            }

            cursor.close();

            return resultList;
    }

    /**
     * 查询一个楼栋下的房间，需要额外输入社区ID和楼栋ID
     */
    public List<ManageCommunityBean> getRooms( String communityId, String BuildingId){

        SQLiteDatabase dbWriter = dbHelper.getReadableDatabase();

            List<ManageCommunityBean> resultList = new ArrayList<ManageCommunityBean>();

            // No GROUP BY here, so every matching row becomes its own bean.
            Cursor cursor = dbWriter.rawQuery("select room_name, room_id from manage_community where username = ? and community_id = ? and building_id = ?", new String[]{PrefUtil.getStringPref("username"), communityId, BuildingId});

            if (cursor.moveToFirst()){

                do{
                    String roomName = cursor.getString(cursor.getColumnIndex("room_name"));
                    String roomId = cursor.getString(cursor.getColumnIndex("room_id"));

                    ManageCommunityBean manageCommunityBean = new ManageCommunityBean();
                    manageCommunityBean.setRoomName(roomName);
                    manageCommunityBean.setRoomId(roomId);

                    resultList.add(manageCommunityBean);

                }while (cursor.moveToNext());
            }

            cursor.close();

            return resultList;
    }
}
