/*
 * Shows a visitor pass received through the launching intent: an optional password, an optional QR
 * code bitmap, a share link and a start and end date. The QR bitmap is displayed and, when
 * external storage is mounted, also written out as a PNG file. A device name is resolved from the
 * device serial number, checking the access-device store first and the visitor-key store second.
 * That name and the other pass data go to the share adapter, which is laid out as a four-column
 * grid. The copy-link button and the title bar's back area are handled in onClick.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.ShareOptionAdapter;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.database.RoomListDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.ClipboardHelper;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ShareUtils;
import com.veltebex.topkeeper.view.TitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Act_Share extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.rv_share)
    public RecyclerView rv_share;
    @BindView(R.id.title_bar)
    public TitleBar title_bar;
    private ShareOptionAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    @BindView(R.id.tv_visitor_pwd)
    public TextView tvVisitorPwd;
    private RoomListDao cacheManager;
    private String username;
    private AccessDeviceDao deviceDao;
    private String deviceSn;
    /**
     * Holds an AccessDevBean or a DevKeyBean, depending on which store found the serial number, so
     * every read casts it to the matching type.
     */
    private Object device;
    private DeviceDao visitorDao;
    private String deviceName;
    /**
     * Read from the intent in initContent and placed on the clipboard by copyLink.
     */
    private String shareLink;

    @BindView(R.id.btn_copy_link)
    public Button btnCopyLink;
    @BindView(R.id.iv_qrcode_image)
    public ImageView ivQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both init steps use the annotated view fields, so they run only after the layout is set;
        // initTitleBar also attaches the copy button's listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share);
        initTitleBar();
        initContent();
    }


    private void initTitleBar() {
        title_bar.setTitle(getString(R.string.visitor_pass));
        title_bar.setLeftImageResource(R.drawable.left_ac);
        title_bar.setLeftLayoutClickListener(this);
        // A fully transparent color, so whatever lies behind the title bar shows through.
        title_bar.setBackgroundColor(Color.parseColor("#00000000"));
        //添加复制点击事件
        btnCopyLink.setOnClickListener(this);
    }

    private void initContent() {
        final Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String password = bundle.getString("pwd");
        shareLink = bundle.getString("link");
        final String startDate = bundle.getString("start_date");
        final String endDate = bundle.getString("end_date");
        final Bitmap qrCodeBitmap = intent.getParcelableExtra("bitmap");
        // The password view is made visible only for a non-empty password; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(password)) {
            tvVisitorPwd.setVisibility(View.VISIBLE);
            tvVisitorPwd.setText(password);
        }
        if (qrCodeBitmap != null) {
            //先将二维码图片显示在界面上
            ivQrCode.setVisibility(View.VISIBLE);
            ivQrCode.setImageBitmap(qrCodeBitmap);
            //将图片压缩
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect and the bytes hold the
            // full image.
            qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] data = baos.toByteArray();
            //将压缩后的图片保存到本地
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sd_pathDir = Environment.getExternalStorageDirectory();    //获取根目录
                String pathFileStr = sd_pathDir.getAbsoluteFile()
                        + "/veltebexQRPhoto";
                File pathFile = new File(pathFileStr);
                // If a plain file already sits at this path, it is deleted so a directory can be
                // made in its place. If the directory already exists, mkdir leaves it unchanged.
                if (!pathFile.isFile()) {
                    pathFile.mkdir();
                } else {
                    pathFile.delete();
                    pathFile.mkdir();
                }
                // The file name is fixed, so each pass that carries a QR code overwrites the image
                // saved before it.
                File qrPhotoFile = new File(pathFile, "qrPhoto" + ".png");
                // Try-with-resources closes the stream. A write failure is only logged, and the
                // screen still loads.
                try (FileOutputStream fileoutputstream = new FileOutputStream(qrPhotoFile)) {
                    fileoutputstream.write(data, 0, data.length);
                    fileoutputstream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The stored user name scopes both device lookups below.
        this.username = PrefUtil.getStringPref("username");
        cacheManager = RoomListDao.getInstance(this.getApplication());
        deviceDao = new AccessDeviceDao(this.getApplication());
        visitorDao = new DeviceDao(this.getApplication());
        deviceSn = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        if (deviceSn != null && deviceSn.length() > 0) {
            device = deviceDao.findDevice(this.username, deviceSn);
            // Example: a device found with name "" falls through to the next branch and is shown
            // by its serial number; with name "Front door" that name is used. If neither store
            // knows the serial, deviceName stays null.
            if (device != null && !((AccessDevBean) device).getDevName().isEmpty()) {
                deviceName = ((AccessDevBean) device).getDevName();
            } else if (device != null) {
                deviceName = ((AccessDevBean) device).getDevSn();
            } else if (device == null && visitorDao.findDevice(this.username, deviceSn) != null) {
                device = visitorDao.findDevice(this.username, deviceSn);
                deviceName = ((DevKeyBean) device).getDevName();
            }
        }

        // data and shareTypeList are parallel: index i in one matches index i in the other. icons
        // maps each label in data to its icon. The SMS option ("信息") is offered only when a
        // password exists.
        final List<String> data = new ArrayList<>();
        Map<String, Integer> icons = new HashMap();
        final List<String> shareTypeList = new ArrayList<>();
        if (!TextUtils.isEmpty(password)) {
            data.add("微信好友");
            data.add("QQ");
            data.add("信息");
            data.add("WhatsApp");
            icons.put("微信好友", R.drawable.ssdk_oks_classic_wechat);
            icons.put("QQ", R.drawable.ssdk_oks_classic_qq);
            icons.put("信息", R.drawable.ssdk_oks_classic_shortmessage);
            icons.put("WhatsApp", R.drawable.ssdk_oks_classic_whatsapp);
            shareTypeList.add(ShareUtils.wechatPlatformName);
            shareTypeList.add(ShareUtils.qqPlatformName);
            shareTypeList.add(ShareUtils.smsPlatformName);
            shareTypeList.add(ShareUtils.whatsAppPlatformName);
        } else {
            data.add("微信好友");
            data.add("QQ");
            data.add("WhatsApp");
            icons.put("微信好友", R.drawable.ssdk_oks_classic_wechat);
            icons.put("QQ", R.drawable.ssdk_oks_classic_qq);
            icons.put("WhatsApp", R.drawable.ssdk_oks_classic_whatsapp);
            shareTypeList.add(ShareUtils.wechatPlatformName);
            shareTypeList.add(ShareUtils.qqPlatformName);
            shareTypeList.add(ShareUtils.whatsAppPlatformName);
        }

        // The adapter takes the parallel label and platform lists; the setters pass the remaining
        // pass details, with the resolved device name given as the user name.
        adapter = new ShareOptionAdapter(this, data, icons, shareTypeList, shareLink);
        adapter.setPassword(password);
        adapter.setUserName(deviceName);
        adapter.setStartTime(startDate);
        adapter.setEndTime(endDate);
        adapter.setQrCode(qrCodeBitmap);
        rv_share.setAdapter(adapter);

        gridLayoutManager = new GridLayoutManager(this, 4);
        // header items span the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 4, a header fills the whole row and each share option takes
                // one cell, so up to four options sit side by side.
                return adapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        rv_share.setLayoutManager(gridLayoutManager);

    }

    /***
     * 复制链接
     */
    private void copyLink() {
        // The clipboard is cleared first, so the check below can only find the link through the
        // copy just made.
        ClipboardHelper.getInstance().clearClip();
        ClipboardHelper.getInstance().copyText("link", shareLink);
        // The success toast appears only when reading the clipboard back shows the link; otherwise
        // nothing is shown.
        if (ClipboardHelper.getInstance().getClipTexts().contains(shareLink)) {
            Toast.makeText(Act_Share.this, "复制成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**************************************
     * 点击事件
     *************************************/
    @Override
    public void onClick(View view) {
        // The title bar's left layout uses this same listener, set in initTitleBar, so its id is
        // handled here alongside the button's.
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.btn_copy_link:
                copyLink();
                break;
            default:
                break;
        }
    }
}
