/*
 * Collects a device, a validity period and visitor details, then asks the server for each pass
 * kind the device allows, one request at a time, and finally shows the validity, draws and saves
 * any QR and opens Act_Share. establish checks the input, serializes the shared data object once
 * into requestData and fills pendingKinds. requestNext takes one kind per call and calls itself
 * again from the success callback, so requests run strictly in sequence. fail empties pendingKinds
 * and re-enables the button. The password, QR content and link gathered along the way are read by
 * showPass and openShare.
 */
package com.veltebex.topkeeper.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.constants.FeatureKeys;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ShareUtils;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客通行证: the user picks one of their devices (Act_VisitorPassDevice), the start and end date
 * and time, the visitor's phone, the number of entries and the visitor's ID card, and asks the
 * server for a temporary password and/or QR code, as the device's functions allow (FeatureKeys
 * temp_pwd / temp_qrcode; video intercoms carry no function bits, so both are asked for). The QR
 * is drawn here, saved where ShareUtils reads it and can be shared at once; Act_Share opens with
 * the pass.
 *
 * Server (ApiClient.uploadData, POST ApiUrls.accessControlUrl), once per kind, password first:
 * {"client_id","resource":"temp_pwd"|"temp_qrcode","operation":"POST","data":{"dev_sn",
 * "start_date","end_date" (yyyyMMddHHmmss),"visitor","country_code","use_count" (0 = no limit),
 * "id_card"}} → {"ret":0,"data":{"pwd"|"qrcode","link"}}; another ret fails with its "msg".
 */
public class Act_VisitorPass extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "Act_VisitorPass";
    private static final int REQUEST_DEVICE = 1;
    private static final int REQUEST_CONTACT = 2;
    /**
     * Width and height in pixels requested from QRCodeWriter, which fixes the size of the drawn
     * bitmap.
     */
    private static final int QR_SIZE = 300;

    public TextView tvExplain;
    public TextView tvEndDate;
    public TextView tvEndTime;
    public TitleBar visitorpass_title_bar;
    public TextView tvStateLabel;
    public View view0;
    public View view1;
    public View view2;
    public View view3;
    public PercentRelativeLayout rlState;
    public PercentRelativeLayout rvContent;
    public TextView tvState;
    public Button btn_establish;
    public TextView tv_transit_times;
    public LinearLayout qrcodeLayout;
    public ImageView show_qrcode_image;
    public ImageButton wechat_share;
    public ImageButton qq_share;
    public TextView tvVisitor;
    public EditText etCountryCode;
    public Button btnSelectContact;
    public PercentRelativeLayout mRvIdcard;
    public EditText etIdCard;
    /** Start date, end date, start time, end time. */
    public PercentRelativeLayout[] rvList;
    /** The chosen start date, end date, start time, end time, and the chosen device. */
    public TextView[] tvList;
    public TextView[] tvList0;
    /** Visitor phone, number of entries. */
    public EditText[] etList;

    /**
     * Read once in onCreate and used for both the BLE and intercom DAO lookups.
     */
    private String username;
    /**
     * Serial returned by Act_VisitorPassDevice; it is null until a device is picked, and establish
     * checks that first.
     */
    private String devSn;
    /** In rvList order: yyyyMMdd, yyyyMMdd, HHmm, HHmm; null until chosen. */
    private final String[] period = new String[4];
    /** The kinds still to ask the server for. */
    private final List<String> pendingKinds = new ArrayList<>();
    /**
     * Serialized once per establish and parsed again for each request, so every kind is asked for
     * with identical values.
     */
    private String requestData;
    /**
     * The yyyyMMddHHmmss start and end that were sent, kept for the state text and for Act_Share.
     */
    private String startDate;
    private String endDate;
    /**
     * Set only from a temp_pwd reply; it stays null when that kind is not asked for, and openShare
     * then sends "".
     */
    private String password;
    private String qrContent;
    /**
     * Taken from the first reply that carries a link; later replies do not overwrite it.
     */
    private String link;
    /**
     * Null unless showPass managed to encode a QR; passed to Act_Share as a Parcelable extra.
     */
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_visitor_pass);
        username = PrefUtil.getStringPref("username");
        visitorpass_title_bar.setTitle(getString(R.string.visitor_pass));
        visitorpass_title_bar.setLeftImageResource(R.drawable.left_ac);
        visitorpass_title_bar.setLeftLayoutClickListener(this);
        rvContent.setOnClickListener(this);
        // All four period rows share this listener; onClick tells them apart by view id.
        for (PercentRelativeLayout row : rvList) {
            row.setOnClickListener(this);
        }
        btnSelectContact.setOnClickListener(this);
        btn_establish.setOnClickListener(this);
        wechat_share.setOnClickListener(this);
        qq_share.setOnClickListener(this);
        // The state row and the QR stay hidden until a pass has been built.
        rlState.setVisibility(View.GONE);
        qrcodeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.rv_content:
                startActivityForResult(new Intent(this, Act_VisitorPassDevice.class), REQUEST_DEVICE);
                break;
            case R.id.rv_start_date:
                chooseDate(0);
                break;
            case R.id.rv_end_date:
                chooseDate(1);
                break;
            case R.id.rv_start_time:
                chooseTime(2);
                break;
            case R.id.rv_end_time:
                chooseTime(3);
                break;
            case R.id.btn_select_contact:
                // Lets the user pick a phone row from the contacts; it comes back as
                // REQUEST_CONTACT carrying that row's Uri.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                        REQUEST_CONTACT);
                break;
            case R.id.btn_establish:
                establish();
                break;
            case R.id.wechat_share:
                // Both share buttons go through ShareUtils, which reads the PNG written by
                // saveQrPhoto.
                ShareUtils.shareQrPhoto();
                break;
            case R.id.qq_share:
                ShareUtils.shareQrCodeQq();
                break;
            default:
                break;
        }
    }

    /**
     * index is 0 for the start date or 1 for the end date. DatePicker months start at 0, hence the
     * +1: month 2 with day 5 is stored as "…0305" and shown as "…-03-05".
     */
    private void chooseDate(final int index) {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                period[index] = String.format(Locale.US, "%04d%02d%02d", year, month + 1, day);
                tvList[index].setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Uses a 24-hour picker. index is 2 for the start time or 3 for the end time, so 9:05 is
     * stored as "0905" and shown as "09:05".
     */
    private void chooseTime(final int index) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                period[index] = String.format(Locale.US, "%02d%02d", hour, minute);
                tvList[index].setText(String.format(Locale.US, "%02d:%02d", hour, minute));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one returning no data, leaves the current choice unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_DEVICE && data.getStringExtra("dev_sn") != null) {
            devSn = data.getStringExtra("dev_sn");
            // tvList[4] is the device row's text.
            tvList[4].setText(deviceName());
        } else if (requestCode == REQUEST_CONTACT && data.getData() != null) {
            // Fills the visitor phone field; it gets "" when the cursor is null or empty.
            etList[0].setText(contactNumber(data.getData()));
        }
    }

    /** The chosen device's name, its serial when it has none. */
    private String deviceName() {
        // The BLE table is tried first, then the intercom table, and the serial is the final
        // fallback.
        AccessDevBean ble = new AccessDeviceDao(getApplication()).findDevice(username, devSn);
        if (ble != null) {
            return TextUtils.isEmpty(ble.getDevName()) ? devSn : ble.getDevName();
        }
        DevKeyBean intercom = new DeviceDao(getApplication()).findDevice(username, devSn);
        return intercom == null || TextUtils.isEmpty(intercom.getDevName()) ? devSn : intercom.getDevName();
    }

    private String contactNumber(Uri contact) {
        Cursor cursor = getContentResolver().query(contact,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            // Only the first row is read, with whitespace and hyphens removed, so "+1 555-0100"
            // becomes "+15550100".
            return cursor.moveToFirst() ? cursor.getString(0).replaceAll("[\\s-]", "") : "";
        } finally {
            cursor.close();
        }
    }

    /** What the device lets a visitor use: temp_pwd and/or temp_qrcode. */
    private List<String> allowedKinds() {
        // A device absent from the BLE table gets both kinds. A BLE device gets only the keys
        // present in its function map, which may be none.
        AccessDevBean ble = new AccessDeviceDao(getApplication()).findDevice(username, devSn);
        List<String> kinds = new ArrayList<>();
        if (ble == null) {
            Collections.addAll(kinds, FeatureKeys.tempPwdKey, FeatureKeys.tempQrcodeKey);
            return kinds;
        }
        Map<String, String> functions = AccessDevBean.parseFunctionMap(ble.getFunction());
        if (functions.containsKey(FeatureKeys.tempPwdKey)) {
            kinds.add(FeatureKeys.tempPwdKey);
        }
        if (functions.containsKey(FeatureKeys.tempQrcodeKey)) {
            kinds.add(FeatureKeys.tempQrcodeKey);
        }
        return kinds;
    }

    private void establish() {
        if (devSn == null) {
            ToastUtils.showToast(this, R.string.vp_choose_device);
            return;
        }
        // All four parts must be set; the first null one stops with a toast.
        for (String part : period) {
            if (part == null) {
                ToastUtils.showToast(this, R.string.vp_choose_period);
                return;
            }
        }
        // Date, time and "00" seconds join into fixed-width digits, e.g. "yyyyMMdd" + "0830" +
        // "00" gives "yyyyMMdd083000". Because the width is fixed, string order equals time order,
        // and an end equal to the start is rejected too.
        String start = period[0] + period[2] + "00";
        String end = period[1] + period[3] + "00";
        if (end.compareTo(start) <= 0) {
            ToastUtils.showToast(this, R.string.vp_end_before_start);
            return;
        }
        // The allowed kinds are worked out before any network work, so an unsupported device is
        // refused locally.
        List<String> kinds = allowedKinds();
        if (kinds.isEmpty()) {
            ToastUtils.showToast(this, R.string.vp_not_supported);
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("dev_sn", devSn);
            data.put("start_date", start);
            data.put("end_date", end);
            // Visitor phone and country code are sent trimmed as typed; either may be empty.
            data.put("visitor", etList[0].getText().toString().trim());
            data.put("country_code", etCountryCode.getText().toString().trim());
            String times = etList[1].getText().toString().trim();
            // An empty entry count sends 0. Text that is not a number, or is too large for an int,
            // throws NumberFormatException, which is caught below, so establish stops before any
            // state changes.
            data.put("use_count", TextUtils.isEmpty(times) ? 0 : Integer.parseInt(times));
            data.put("id_card", etIdCard.getText().toString().trim());
            requestData = data.toString();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Earlier results are cleared only after every check passes, so a rejected tap leaves the
        // last pass on screen.
        startDate = start;
        endDate = end;
        password = null;
        qrContent = null;
        link = null;
        qrBitmap = null;
        rlState.setVisibility(View.GONE);
        qrcodeLayout.setVisibility(View.GONE);
        pendingKinds.clear();
        pendingKinds.addAll(kinds);
        // The button stays disabled until requestNext finishes or fail runs, so a second tap
        // cannot start a parallel chain over the same pendingKinds.
        btn_establish.setEnabled(false);
        showLoading();
        requestNext();
    }

    /** Asks the server for the next kind; when none is left, shows the pass. */
    private void requestNext() {
        // The chain ends when no kinds are left. This is the only path to showPass.
        if (pendingKinds.isEmpty()) {
            hideLoading();
            btn_establish.setEnabled(true);
            showPass();
            return;
        }
        // Taking from the front keeps temp_pwd before temp_qrcode, the order in which allowedKinds
        // adds them.
        final String kind = pendingKinds.remove(0);
        try {
            JSONObject request = new JSONObject();
            request.put("client_id", BaseApplication.getInstance().getClientId());
            request.put("resource", kind);
            request.put("operation", "POST");
            // requestData is parsed again so each request nests its own copy of the data object.
            request.put("data", new JSONObject(requestData));
            LogUtil.verboseWithTag(TAG, "pass request: " + request);
            ApiClient.uploadData(request.toString(), new StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        JSONObject data = reply.optJSONObject("data");
                        // A missing ret counts as -1. A non-zero ret or a missing data object ends
                        // the chain with the server's msg, or with the raw response when msg is
                        // absent.
                        if (reply.optInt("ret", -1) != 0 || data == null) {
                            fail(reply.optString("msg", response));
                            return;
                        }
                        // Any kind other than temp_pwd is treated as the QR. A missing pwd or
                        // qrcode field throws JSONException and fails with the raw response.
                        if (FeatureKeys.tempPwdKey.equals(kind)) {
                            password = data.getString("pwd");
                        } else {
                            qrContent = data.getString("qrcode");
                        }
                        if (link == null) {
                            link = data.optString("link", null);
                        }
                        // The next request starts only from inside this success callback, after
                        // this reply has been stored.
                        requestNext();
                    } catch (JSONException e) {
                        fail(response);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A network error ends the chain the same way as a server refusal, with no
                    // retry.
                    fail(getString(R.string.network_error));
                }
            });
        } catch (JSONException e) {
            fail(e.toString());
        }
    }

    private void fail(String message) {
        // Dropping the remaining kinds stops the chain. Fields already filled stay set but are
        // never shown, because showPass is not called.
        pendingKinds.clear();
        hideLoading();
        btn_establish.setEnabled(true);
        ToastUtils.showToast(this, getString(R.string.vp_create_failed, message));
    }

    private void showPass() {
        rlState.setVisibility(View.VISIBLE);
        // readable cuts the seconds off both ends of the period.
        tvState.setText(getString(R.string.vp_state_valid, readable(startDate), readable(endDate)));
        // A password-only pass has no QR content, so the QR layout stays hidden and qrBitmap stays
        // null.
        if (!TextUtils.isEmpty(qrContent)) {
            try {
                qrBitmap = encodeQrCode(qrContent);
                show_qrcode_image.setImageBitmap(qrBitmap);
                qrcodeLayout.setVisibility(View.VISIBLE);
                // The file is saved after the QR is displayed. An encoding error skips both steps,
                // and Act_Share still opens without a picture.
                saveQrPhoto(qrBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        // Act_Share opens on every successful chain, with or without a QR.
        openShare();
    }

    /** yyyyMMddHHmmss → yyyy-MM-dd HH:mm */
    private static String readable(String date) {
        // Fixed character positions with the seconds dropped: "12345678143000" becomes "1234-56-78
        // 14:30". The input must be at least 12 characters.
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " "
                + date.substring(8, 10) + ":" + date.substring(10, 12);
    }

    private static Bitmap encodeQrCode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of one module keeps the quiet zone around the code narrow.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major layout: pixel (x, y) is stored at y * width + x, matching the stride passed to
        // setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // RGB_565 uses 2 bytes per pixel, which is enough for pure black and white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Writes the QR where ShareUtils' QR shares read it (as Act_Share does). */
    private static void saveQrPhoto(Bitmap bitmap) {
        // Without mounted external storage nothing is written and nothing is shown to the user.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        // The folder and file name are fixed, so each pass overwrites the previous PNG.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "veltebexQRPhoto");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "qrPhoto.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Act_Share with the pass; an empty password means a QR-only pass. */
    private void openShare() {
        Intent intent = new Intent(this, Act_Share.class);
        intent.putExtra("pwd", password == null ? "" : password);
        intent.putExtra("link", link);
        intent.putExtra("start_date", startDate);
        intent.putExtra("end_date", endDate);
        // The bitmap extra is null when no QR was drawn.
        intent.putExtra("bitmap", qrBitmap);
        // This extra key carries the device serial to Act_Share.
        intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", devSn);
        startActivity(intent);
    }
}
