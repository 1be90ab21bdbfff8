/*
 * Builds an open-door log record from a stored access device and later saves and uploads it.
 * buildRecord keeps the new record in the static currentRecord, and uploadOpenRecord completes
 * that same object. So buildRecord must run first, and a second buildRecord before the upload
 * replaces the pending record. Saving then triggers RecordUploader to send every record the DAO
 * reports as pending.
 */
package com.veltebex.topkeeper.record;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.database.RecordDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.OperationLogBean;
import com.veltebex.topkeeper.util.PrefUtil;
import com.intelligoo.sdk.BluetoothLeService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OpenRecordBuilder {

    public static interface RecordListener {
    }

    /**
     * 服务
     */
    private static BluetoothLeService bleService = null;

    private static LocalBroadcastManager broadcastManager = null;

    private static BluetoothGattCharacteristic writeCharacteristic = null;

    private static BluetoothGattCharacteristic readCharacteristic = null;

    private static boolean connected = false;

    private static int retryCount = 0;

    /**
     * 附加属性
     */
    private static Bundle extras = null;

    /**
     * 返回监听器
     */
    private static RecordListener listener = null;

    private static int sequence = 0;

    private static int lastStatus = 0;

    private static long lastTime = 0L;

    /**
     * 记录当前操作日志实体
     */
    private static OperationLogBean currentRecord = null;

    private static int mode = 1;

    private static int sendTimeout = 0;

    private static int maxRetry = 0;

    private static boolean sending = false;

    public static OperationLogBean buildRecord(AccessDevBean devBean) {
        String phoneNum = PrefUtil.getStringPref("username");

        OperationLogBean recordBean = new OperationLogBean();
        // The device name falls back to its serial when no name is stored.
        if (devBean.getDevName() != null) {
            recordBean.setDevName(devBean.getDevName());
        } else {
            recordBean.setDevName(devBean.getDevSn());
        }

        recordBean.setDevMac(devBean.getDevMac());
        recordBean.setDevSn(devBean.getDevSn());
        recordBean.setEventTime(currentTime());
        recordBean.setOpUser(phoneNum);

        currentRecord = recordBean;

        return recordBean;
    }

    /**
     * 当前客户端的时间
     */
    private static String currentTime() {
        // Produces a 14-digit local timestamp, from the four-digit year down to the second.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        Date time = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return sdf.format(time);
    }


    public static void uploadOpenRecord(boolean status) {
        // Only a successful open sets opRet to 0. On failure, the bean keeps whatever opRet it
        // already had.
        if (status) {
            currentRecord.setOpRet(0);
        }

        // Whole seconds since the epoch, cut to an int.
        int cuTime = (int) (System.currentTimeMillis() / 1000);
        currentRecord.setActionTime(cuTime);

        RecordDao dao = new RecordDao(BaseApplication.getAppContext());
        // 设置社区ID
        currentRecord.setCommId(1);
        dao.saveRecord(currentRecord);

        // Runs after the save, so the record just stored is among those read back for upload.
        RecordUploader.uploadPendingRecords();
    }

}
