/*
 * Sends the locally stored open-door records that are not yet uploaded to the commands endpoint in
 * one POST, then marks the accepted ones as uploaded. The request body carries resource event,
 * operation POST, the stored client_id and a data array from toJsonArray. A response with ret 0
 * marks every sent record. Any other ret marks only the records whose ids are missing from the
 * returned comm_id list. Network errors and unreadable responses mark nothing, so those records
 * stay pending for the next call.
 */
package com.veltebex.topkeeper.record;

import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.RecordDao;
import com.veltebex.topkeeper.model.OperationLogBean;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordUploader {

    /**
     * 上传未上传的开门记录
     */
    public static void uploadPendingRecords() {
        String clientId = PrefUtil.getStringPrefFromContext("client_id", BaseApplication.getAppContext()); // 客户
        RecordDao dao = new RecordDao(BaseApplication.getAppContext());
        final ArrayList<OperationLogBean> records = dao.getPendingUploadRecords();

        // Nothing is sent without a client id or when there are no pending records.
        if (clientId != null && records != null && records.size() > 0) {
            String url = ApiUrls.commandsUrl;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("resource", "event");
                jsonObject.put("operation", "POST");
                jsonObject.put("client_id", clientId);

                JSONArray jsonArray = toJsonArray(records);
                if (jsonArray != null && jsonArray.length() > 0) {
                    jsonObject.put("data", jsonArray);

                    ApiClient.postToUrl(url, jsonObject.toString(), new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                        	LogUtil.error("得到发送临时密码回复:"+response);

                            try {
                                JSONObject resObject = new JSONObject(response);
                                // getInt throws when ret is missing. The catch below then leaves
                                // every record pending.
                                int ret = resObject.getInt("ret");
                                LogUtil.verbose("ret_upLoadOpenRecord:"+resObject.toString());
                                if (ret == 0) {
                                	markUploaded(records);
                                }else{

                                    // When ret is non-zero and no comm_id is present, nothing is
                                    // marked.
                                    if (!resObject.isNull("comm_id")) {
                                        String comm_id = resObject.getString("comm_id");
                                        String[] comm_idArray = null;
                                        // A comma-separated list is split into ids. For example,
                                        // "3,7" gives ["3","7"], and from sent records 3, 5 and 7
                                        // only 5 is marked uploaded.
                                        if (comm_id.contains(",")) {
                                            comm_idArray = comm_id.split(",");
                                        } else {
                                            comm_idArray = new String[] { comm_id };
                                        }

                                        ArrayList<OperationLogBean> takenRecords = new ArrayList<OperationLogBean>();
                                        assert comm_idArray != null;
                                        // The sent records not listed in comm_id were taken.
                                        for (OperationLogBean record : records) {
                                            // Ids are compared as exact strings, so an entry must
                                            // match the decimal form of the id with no extra
                                            // characters.
                                            if (!Arrays.asList(comm_idArray).contains(Integer.toString(record.getId()))) {
                                                takenRecords.add(record);
                                            }
                                        }
                                        markUploaded(takenRecords);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns null only for a null list; an empty list gives an empty array. Each record becomes
     * one object in list order.
     */
    private static JSONArray toJsonArray(ArrayList<OperationLogBean> records) throws JSONException {
        if (records == null) {
            return null;
        }

        JSONArray recordArray = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            OperationLogBean bean = records.get(i);
            JSONObject itemObject = new JSONObject();
            // The record's local id goes out as comm_id. A non-zero response's comm_id list is
            // matched against this same value.
            itemObject.put("comm_id", bean.getId());
            itemObject.put("dev_name", bean.getDevName());
            itemObject.put("dev_mac", bean.getDevMac());
            itemObject.put("dev_sn", bean.getDevSn());
            itemObject.put("event_time", bean.getEventTime());
            itemObject.put("action_time", bean.getActionTime());
            itemObject.put("op_time", bean.getOpTime());
            itemObject.put("op_ret", bean.getOpRet());
            itemObject.put("op_user", bean.getOpUser());
            recordArray.put(itemObject);
        }
        return recordArray;
    }

    /**
     * 保存记录
     */
    private static void markUploaded(ArrayList<OperationLogBean> records) {
        // 保存数据
        RecordDao dao = new RecordDao(BaseApplication.getAppContext());
        // The list may be empty when every sent id came back in comm_id.
        dao.markRecordsUploaded(records);
    }

}
