/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper.
 * getInstance hands out one shared helper, onCreate builds all eleven tables on a new database,
 * and onUpgrade raises the stored version one step at a time up to DATABASE_VERSION. Most steps
 * keep rows by rebuilding a table: rename it, create the current schema, copy a fixed column list
 * across, then drop the renamed copy, so any column not on that list comes out NULL. The oldest
 * versions instead drop their tables and reset saved login preferences. The one step that alters a
 * table in place checks columnExists first, because an earlier step may already have added the
 * column.
 */
package com.veltebex.topkeeper.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "edoormaster.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. The loop there
     * runs the case labelled v to move from v to v+1, so a step from 14 to 15 would go in a case
     * 14.
     */
    private static final int DATABASE_VERSION = 14;
    private static AppDatabaseHelper instance;

    /**
     * Creates the helper on the first call and returns the same object afterwards. It keeps the
     * application context rather than the caller's, so the static reference does not hold on to an
     * Activity.
     */
    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new AppDatabaseHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Rebuilds access_dev_table to the current schema while keeping its rows. The copy lists 22 of
     * the 24 data columns, so section and sectionkey come out NULL. _id is not copied either, so
     * autoincrement hands out new ids in insert order. The rename throws if temp_access_dev_table
     * already exists, and the copy throws if the old table lacks any listed column; either
     * exception leaves onUpgrade.
     */
    private void rebuildAccessDevTable(SQLiteDatabase database) {
        StringBuilder renameBuilder = new StringBuilder();
        renameBuilder.append(" ALTER TABLE ");
        renameBuilder.append("access_dev_table");
        renameBuilder.append(" RENAME TO ");
        renameBuilder.append("temp_access_dev_table");
        database.execSQL(renameBuilder.toString());
        StringBuilder createBuilder = new StringBuilder();
        // The original name is free after the rename, so "if not exists" still creates a new,
        // empty table here.
        createBuilder.append("create table if not exists ");
        createBuilder.append("access_dev_table");
        createBuilder.append("(_id integer primary key autoincrement, username text, devSn text, devMac text, devName text, devType integer, privilege integer, openType integer, verified integer, startDate text, endData text, useCount integer, encryption integer, eKey text, networkSupport integer, enable integer, function text, super_manager_pwd TEXT, door_no integer, cardno TEXT, section TEXT, sectionkey TEXT, shake_open integer, auto_open integer, ordernumber integer) ");
        database.execSQL(createBuilder.toString());
        StringBuilder copyBuilder = new StringBuilder();
        copyBuilder.append("INSERT INTO ");
        copyBuilder.append("access_dev_table");
        copyBuilder.append("(");
        // INSERT ... SELECT pairs columns by position, not by name, so the target list and the
        // source list must keep the same order.
        copyBuilder.append("devSn,devMac,devName,devType,privilege,openType,verified,startDate,endData,useCount,eKey,encryption,networkSupport,ordernumber,username,enable,function,super_manager_pwd,cardno,shake_open,auto_open,door_no");
        copyBuilder.append(")");
        copyBuilder.append(" SELECT ");
        copyBuilder.append("devSn,devMac,devName,devType,privilege,openType,verified,startDate,endData,useCount,eKey,encryption,networkSupport,ordernumber,username,enable,function,super_manager_pwd,cardno,shake_open,auto_open,door_no");
        copyBuilder.append(" FROM ");
        copyBuilder.append("temp_access_dev_table");
        database.execSQL(copyBuilder.toString());
        StringBuilder dropBuilder = new StringBuilder();
        dropBuilder.append(" DROP TABLE ");
        dropBuilder.append("temp_access_dev_table");
        database.execSQL(dropBuilder.toString());
    }
    /**
     * Runs the ALTER only when the column is missing, because SQLite rejects adding a column that
     * already exists. Step 11's rebuildUserInfo already creates image_path, so when an upgrade
     * passes through step 11, step 13 does nothing here.
     */
    private void addImagePathColumn(SQLiteDatabase database) {
        if (!columnExists(database, "user_info", "image_path")) {
            database.execSQL("alter table user_info add column image_path TEXT");
        }
    }
    /**
     * Finds the table's row in sqlite_master and checks whether its CREATE statement text contains
     * the column name. It matches text and does not read column metadata. It returns false when no
     * row matches, covering both a missing table and a missing name, and also when the query
     * throws, after logging. The finally block closes the cursor on every path.
     */
    private boolean columnExists(SQLiteDatabase database, String tableName, String columnName) {
        boolean columnExists = true;
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = tableName;
            // The % on both sides lets the name appear anywhere in the statement. LIKE also
            // ignores ASCII case and treats each _ in the name as any single character.
            selectionArgs[1] = "%" + columnName + "%";
            cursor = database.rawQuery("select * from sqlite_master where name = ? and sql like ?", selectionArgs);
            if (cursor == null || !cursor.moveToFirst()) {
                columnExists = false;
            }
        } catch (Exception exc) {
            LogUtil.error(columnName + " checkColumnExists failed: " + exc.getMessage());
            columnExists = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return columnExists;
    }

    /**
     * Uses the same rename, create, copy, drop sequence for device_system_info. Nine of its 13
     * columns are copied, so device_door_no, device_mifare_section, device_section_key and
     * device_type are NULL in every kept row. version sits sixth in both lists, so with the
     * positional copy it still lands in its own column.
     */
    private void rebuildDeviceSystemInfo(SQLiteDatabase database) {
        StringBuilder renameBuilder = new StringBuilder();
        renameBuilder.append(" ALTER TABLE ");
        renameBuilder.append("device_system_info");
        renameBuilder.append(" RENAME TO ");
        renameBuilder.append("temp_device_system_info");
        database.execSQL(renameBuilder.toString());
        StringBuilder createBuilder = new StringBuilder();
        createBuilder.append("create table if not exists ");
        createBuilder.append("device_system_info");
        createBuilder.append("( username TEXT, dev_mac TEXT, wiegand INTEGER, open_delay INTEGER, reg_card_num INTEGER, reg_phone_num INTEGER, control_way INTEGER, max_container INTEGER, device_door_no INTEGER, device_mifare_section INTEGER, device_section_key TEXT, device_type INTEGER, version INTEGER );");
        database.execSQL(createBuilder.toString());
        StringBuilder copyBuilder = new StringBuilder();
        copyBuilder.append("INSERT INTO ");
        copyBuilder.append("device_system_info");
        copyBuilder.append("(username,dev_mac,wiegand,open_delay,reg_card_num,version,control_way,max_container,reg_phone_num)");
        copyBuilder.append(" SELECT ");
        copyBuilder.append("username,dev_mac,wiegand,open_delay,reg_card_num,version,control_way,max_container,reg_phone_num");
        copyBuilder.append(" FROM ");
        copyBuilder.append("temp_device_system_info");
        database.execSQL(copyBuilder.toString());
        StringBuilder dropBuilder = new StringBuilder();
        dropBuilder.append(" DROP TABLE ");
        dropBuilder.append("temp_device_system_info");
        database.execSQL(dropBuilder.toString());
    }

    /**
     * Rebuilds user_info with the full 28-column schema and copies 21 columns. The other seven
     * start NULL: static_ip, subnet_mask, gateway, dns, device_server_ip, device_server_port and
     * image_path. Because image_path is created here, step 13 finds it present and skips its
     * ALTER.
     */
    private void rebuildUserInfo(SQLiteDatabase database) {
        StringBuilder renameBuilder = new StringBuilder();
        renameBuilder.append(" ALTER TABLE ");
        renameBuilder.append("user_info");
        renameBuilder.append(" RENAME TO ");
        renameBuilder.append("temp_user_info");
        database.execSQL(renameBuilder.toString());
        StringBuilder createBuilder = new StringBuilder();
        createBuilder.append("create table if not exists ");
        createBuilder.append("user_info");
        createBuilder.append("( client_id TEXT, username TEXT, nickname TEXT, password TEXT, identity TEXT, MD5 INTEGER, shake_open INTEGER, shake_open_bg_mode INTEGER, shake_open_progress INTEGER, auto_open INTEGER, auto_open_progress INTEGER, enable_auto_open_space INTEGER, auto_open_space_time INTEGER, server_ip TEXT, server_port TEXT, wifi_name TEXT, wifi_pswd TEXT, token_pwd TEXT, pin TEXT, auto_upload_event TEXT, static_ip TEXT, subnet_mask TEXT, gateway TEXT, dns TEXT, device_server_ip TEXT, device_server_port TEXT, image_path TEXT, cardno TEXT );");
        database.execSQL(createBuilder.toString());
        StringBuilder copyBuilder = new StringBuilder();
        copyBuilder.append("INSERT INTO ");
        copyBuilder.append("user_info");
        copyBuilder.append("(");
        copyBuilder.append("client_id,username,nickname,password,cardno,MD5,shake_open,shake_open_bg_mode,shake_open_progress,auto_open,auto_open_progress,enable_auto_open_space,auto_open_space_time,identity,token_pwd,pin,auto_upload_event,server_ip,server_port,wifi_name,wifi_pswd");
        copyBuilder.append(")");
        copyBuilder.append(" SELECT ");
        copyBuilder.append("client_id,username,nickname,password,cardno,MD5,shake_open,shake_open_bg_mode,shake_open_progress,auto_open,auto_open_progress,enable_auto_open_space,auto_open_space_time,identity,token_pwd,pin,auto_upload_event,server_ip,server_port,wifi_name,wifi_pswd");
        copyBuilder.append(" FROM ");
        copyBuilder.append("temp_user_info");
        database.execSQL(copyBuilder.toString());
        StringBuilder dropBuilder = new StringBuilder();
        dropBuilder.append(" DROP TABLE ");
        dropBuilder.append("temp_user_info");
        database.execSQL(dropBuilder.toString());
    }

    /**
     * Works like rebuildUserInfo, except that shake_open_bg_mode is left out of the copy. So 20
     * columns carry over, and shake_open_bg_mode is NULL along with the seven newer columns.
     * onUpgrade uses this for step 8, and step 11 later runs rebuildUserInfo over the result.
     */
    private void rebuildUserInfoLegacy(SQLiteDatabase database) {
        StringBuilder renameBuilder = new StringBuilder();
        renameBuilder.append(" ALTER TABLE ");
        renameBuilder.append("user_info");
        renameBuilder.append(" RENAME TO ");
        renameBuilder.append("temp_user_info");
        database.execSQL(renameBuilder.toString());
        StringBuilder createBuilder = new StringBuilder();
        createBuilder.append("create table if not exists ");
        createBuilder.append("user_info");
        createBuilder.append("( client_id TEXT, username TEXT, nickname TEXT, password TEXT, identity TEXT, MD5 INTEGER, shake_open INTEGER, shake_open_bg_mode INTEGER, shake_open_progress INTEGER, auto_open INTEGER, auto_open_progress INTEGER, enable_auto_open_space INTEGER, auto_open_space_time INTEGER, server_ip TEXT, server_port TEXT, wifi_name TEXT, wifi_pswd TEXT, token_pwd TEXT, pin TEXT, auto_upload_event TEXT, static_ip TEXT, subnet_mask TEXT, gateway TEXT, dns TEXT, device_server_ip TEXT, device_server_port TEXT, image_path TEXT, cardno TEXT );");
        database.execSQL(createBuilder.toString());
        StringBuilder copyBuilder = new StringBuilder();
        copyBuilder.append("INSERT INTO ");
        copyBuilder.append("user_info");
        copyBuilder.append("(");
        copyBuilder.append("client_id,username,nickname,password,cardno,MD5,shake_open,shake_open_progress,auto_open,auto_open_progress,enable_auto_open_space,auto_open_space_time,identity,token_pwd,pin,auto_upload_event,server_ip,server_port,wifi_name,wifi_pswd");
        copyBuilder.append(")");
        copyBuilder.append(" SELECT ");
        copyBuilder.append("client_id,username,nickname,password,cardno,MD5,shake_open,shake_open_progress,auto_open,auto_open_progress,enable_auto_open_space,auto_open_space_time,identity,token_pwd,pin,auto_upload_event,server_ip,server_port,wifi_name,wifi_pswd");
        copyBuilder.append(" FROM ");
        copyBuilder.append("temp_user_info");
        database.execSQL(copyBuilder.toString());
        StringBuilder dropBuilder = new StringBuilder();
        dropBuilder.append(" DROP TABLE ");
        dropBuilder.append("temp_user_info");
        database.execSQL(dropBuilder.toString());
    }

    /**
     * SQLiteOpenHelper calls this instead of onUpgrade when the stored version is 0, as with a new
     * database file. It creates the same eleven tables an upgrade ends with: the eight from the
     * 1-5 step plus the three from step 12. Every statement uses "if not exists", so tables that
     * are already present are left untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        LogUtil.errorWithTag("测试啊", "创建数据库");
        database.execSQL("create table if not exists dev_list(_id integer primary key autoincrement, username text, community_code text, dev_name text, dev_sn text, dev_voip_account text, dev_type integer, order_num integer) ");
        database.execSQL("create table if not exists room_list(_id integer primary key autoincrement, community_code text, community text, building text, room_code text, room_name text, room_id text, start_datetime text, end_datetime integer) ");
        database.execSQL("create table if not exists access_dev_table(_id integer primary key autoincrement, username text, devSn text, devMac text, devName text, devType integer, privilege integer, openType integer, verified integer, startDate text, endData text, useCount integer, encryption integer, eKey text, networkSupport integer, enable integer, function text, super_manager_pwd TEXT, door_no integer, cardno TEXT, section TEXT, sectionkey TEXT, shake_open integer, auto_open integer, ordernumber integer) ");
        database.execSQL("create table if not exists record( id INTEGER PRIMARY KEY, dev_mac TEXT, dev_name TEXT, dev_sn TEXT, upload_state INTEGER, event_time TEXT, action_time INTEGER, op_time INETGER, op_ret INTEGER, op_user TEXT );");
        database.execSQL("create table if not exists message( USERNAME TEXT, id INTEGER, sender TEXT, sender_time TEXT, msg_image_type INTEGER, msg_image_content TEXT, content TEXT, door_no TEXT, read INTEGER );");
        database.execSQL("create table if not exists user_info( client_id TEXT, username TEXT, nickname TEXT, password TEXT, identity TEXT, MD5 INTEGER, shake_open INTEGER, shake_open_bg_mode INTEGER, shake_open_progress INTEGER, auto_open INTEGER, auto_open_progress INTEGER, enable_auto_open_space INTEGER, auto_open_space_time INTEGER, server_ip TEXT, server_port TEXT, wifi_name TEXT, wifi_pswd TEXT, token_pwd TEXT, pin TEXT, auto_upload_event TEXT, static_ip TEXT, subnet_mask TEXT, gateway TEXT, dns TEXT, device_server_ip TEXT, device_server_port TEXT, image_path TEXT, cardno TEXT );");
        database.execSQL("create table if not exists device_system_info( username TEXT, dev_mac TEXT, wiegand INTEGER, open_delay INTEGER, reg_card_num INTEGER, reg_phone_num INTEGER, control_way INTEGER, max_container INTEGER, device_door_no INTEGER, device_mifare_section INTEGER, device_section_key TEXT, device_type INTEGER, version INTEGER );");
        database.execSQL("create table if not exists sendkey_record( sender TEXT, dev_mac TEXT, receiver TEXT, limit_time TEXT, desription TEXT, send_time TEXT );");
        database.execSQL("create table if not exists community( id INTEGER, community_name TEXT, username TEXT );");
        database.execSQL("create table if not exists manage_community( community_id TEXT, community_name TEXT, building_id TEXT, building_name TEXT, room_id TEXT, room_name TEXT, username TEXT );");
        database.execSQL("create table if not exists room_user( room_id TEXT, emp_id TEXT, emp_name TEXT, app_account TEXT, start_date TEXT, end_date TEXT, status INTEGER, finger_print_count INTEGER );");
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
    }

    /**
     * Each pass runs the case for the current version, and the increment at the bottom then moves
     * on, until version reaches newVersion. Traced from oldVersion 3: case 3 resets and recreates
     * the tables and sets version to 5, and the increment gives 6. Case 6 recreates user_info and
     * sets 7, and the increment gives 8. Cases 8 through 13 then run in turn, and the loop stops
     * at 14. SQLiteOpenHelper runs this inside a transaction, so an exception from any step rolls
     * back the table changes and leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtil.debug("db new Version" + Integer.toString(newVersion) + " old version: " + Integer.toString(oldVersion));
        int version = oldVersion;
        while (version < newVersion) {
            switch (version) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Data from versions 1 to 5 is not migrated. The saved client id is cleared,
                    // is_autologin is set to false, psw and username are cleared, and each listed
                    // table is dropped. The tables are then recreated empty, so their earlier rows
                    // are lost. res_users_card is only dropped, and sendkey_record is only
                    // created.
                    BaseApplication.getInstance().setClientId(null);
                    PrefUtil.savePref("is_autologin", false, BaseApplication.getAppContext());
                    PrefUtil.savePref("psw", null, BaseApplication.getAppContext());
                    PrefUtil.savePref("username", null, BaseApplication.getAppContext());
                    database.execSQL("drop table if exists 'access_dev_table'");
                    database.execSQL("drop table if exists 'dev_list'");
                    database.execSQL("drop table if exists 'room_list'");
                    database.execSQL("drop table if exists 'record'");
                    database.execSQL("drop table if exists 'message'");
                    database.execSQL("drop table if exists 'user_info'");
                    database.execSQL("drop table if exists 'device_system_info'");
                    database.execSQL("drop table if exists 'res_users_card'");
                    database.execSQL("create table if not exists dev_list(_id integer primary key autoincrement, username text, community_code text, dev_name text, dev_sn text, dev_voip_account text, dev_type integer, order_num integer) ");
                    database.execSQL("create table if not exists room_list(_id integer primary key autoincrement, community_code text, community text, building text, room_code text, room_name text, room_id text, start_datetime text, end_datetime integer) ");
                    database.execSQL("create table if not exists access_dev_table(_id integer primary key autoincrement, username text, devSn text, devMac text, devName text, devType integer, privilege integer, openType integer, verified integer, startDate text, endData text, useCount integer, encryption integer, eKey text, networkSupport integer, enable integer, function text, super_manager_pwd TEXT, door_no integer, cardno TEXT, section TEXT, sectionkey TEXT, shake_open integer, auto_open integer, ordernumber integer) ");
                    database.execSQL("create table if not exists record( id INTEGER PRIMARY KEY, dev_mac TEXT, dev_name TEXT, dev_sn TEXT, upload_state INTEGER, event_time TEXT, action_time INTEGER, op_time INETGER, op_ret INTEGER, op_user TEXT );");
                    database.execSQL("create table if not exists message( USERNAME TEXT, id INTEGER, sender TEXT, sender_time TEXT, msg_image_type INTEGER, msg_image_content TEXT, content TEXT, door_no TEXT, read INTEGER );");
                    database.execSQL("create table if not exists user_info( client_id TEXT, username TEXT, nickname TEXT, password TEXT, identity TEXT, MD5 INTEGER, shake_open INTEGER, shake_open_bg_mode INTEGER, shake_open_progress INTEGER, auto_open INTEGER, auto_open_progress INTEGER, enable_auto_open_space INTEGER, auto_open_space_time INTEGER, server_ip TEXT, server_port TEXT, wifi_name TEXT, wifi_pswd TEXT, token_pwd TEXT, pin TEXT, auto_upload_event TEXT, static_ip TEXT, subnet_mask TEXT, gateway TEXT, dns TEXT, device_server_ip TEXT, device_server_port TEXT, image_path TEXT, cardno TEXT );");
                    database.execSQL("create table if not exists device_system_info( username TEXT, dev_mac TEXT, wiegand INTEGER, open_delay INTEGER, reg_card_num INTEGER, reg_phone_num INTEGER, control_way INTEGER, max_container INTEGER, device_door_no INTEGER, device_mifare_section INTEGER, device_section_key TEXT, device_type INTEGER, version INTEGER );");
                    database.execSQL("create table if not exists sendkey_record( sender TEXT, dev_mac TEXT, receiver TEXT, limit_time TEXT, desription TEXT, send_time TEXT );");
                    // Skip the remaining versions of this group; the next step is version 6
                    version = 5;
                    break;
                // Drops user_info and recreates it empty, clears the client id, sets is_autologin
                // to false and clears psw. Unlike the step above, it leaves username as it is.
                // This case runs when entering at 6 or 7, and also right after the 1-5 step.
                case 6:
                case 7:
                    BaseApplication.getInstance().setClientId(null);
                    PrefUtil.savePref("is_autologin", false, BaseApplication.getAppContext());
                    PrefUtil.savePref("psw", null, BaseApplication.getAppContext());
                    database.execSQL("drop table if exists 'user_info'");
                    database.execSQL("create table if not exists user_info( client_id TEXT, username TEXT, nickname TEXT, password TEXT, identity TEXT, MD5 INTEGER, shake_open INTEGER, shake_open_bg_mode INTEGER, shake_open_progress INTEGER, auto_open INTEGER, auto_open_progress INTEGER, enable_auto_open_space INTEGER, auto_open_space_time INTEGER, server_ip TEXT, server_port TEXT, wifi_name TEXT, wifi_pswd TEXT, token_pwd TEXT, pin TEXT, auto_upload_event TEXT, static_ip TEXT, subnet_mask TEXT, gateway TEXT, dns TEXT, device_server_ip TEXT, device_server_port TEXT, image_path TEXT, cardno TEXT );");
                    // The increment that follows turns 7 into 8, so entering at 6 runs this case
                    // only once, not again as 7.
                    version = 7;
                    break;
                case 8:
                    rebuildUserInfoLegacy(database);
                    break;
                case 9:
                    // "if exists" makes this harmless when the 1-5 step already removed the table.
                    database.execSQL("drop table if exists 'res_users_card'");
                    rebuildAccessDevTable(database);
                    break;
                // Versions 13 down to 10 each run their own step only; the loop brings the later
                // ones. Rerunning an older rebuild would empty the columns added since.
                case 13:
                    addImagePathColumn(database);
                    break;
                case 12:
                    // These are the three tables onCreate adds beyond the 1-5 step. "if not
                    // exists" keeps the step harmless when they are already there.
                    database.execSQL("create table if not exists community( id INTEGER, community_name TEXT, username TEXT );");
                    database.execSQL("create table if not exists manage_community( community_id TEXT, community_name TEXT, building_id TEXT, building_name TEXT, room_id TEXT, room_name TEXT, username TEXT );");
                    database.execSQL("create table if not exists room_user( room_id TEXT, emp_id TEXT, emp_name TEXT, app_account TEXT, start_date TEXT, end_date TEXT, status INTEGER, finger_print_count INTEGER );");
                    break;
                case 11:
                    rebuildUserInfo(database);
                    break;
                // Case labels match by value, so although 10 is listed last, it runs before 11, 12
                // and 13 because the loop counts upward.
                case 10:
                    rebuildDeviceSystemInfo(database);
                    break;
                // A version with no case of its own, including 14 and above if newVersion grows,
                // is passed over by the increment below.
                default:
                    break;
            }
            // This increment runs after every case, so a grouped case sets version to the last
            // number of its group, not to the next version.
            version++;
        }
    }

    /**
     * SQLiteOpenHelper compares DATABASE_VERSION with the stored version to choose between
     * onCreate and onUpgrade. The null factory selects the default cursor.
     */
    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
