/*
 * Builds and launches share sessions through the ShareSDK OnekeyShare UI for visitor passwords,
 * visitor-arrival tips and a QR code image, plus one plain ACTION_SEND chooser for files. Each
 * OnekeyShare-based method creates a fresh OnekeyShare, disables SSO on authorization, fills
 * title, text and image, usually pins one platform with setPlatform, and shows it with the
 * application context. Visitor-tip text comes from buildVisitorTips, which reformats a compact
 * timestamp through formatDateTime and insertAt. Every QR share reads one image path under
 * external storage, which this code reads but never writes. The only shared state is the four
 * platform-name fields.
 */
package com.veltebex.topkeeper.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.whatsapp.WhatsApp;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseApplication;

import java.io.File;

/**
 * 分享操作的工具类
 */
public class ShareUtils {

    /**
     * Platform names used with setPlatform and compared against the type argument in
     * shareVisitorPasswordTo; they are public and non-final, so a caller can reassign them.
     */
    public static String qqPlatformName = QQ.NAME;
    public static String wechatPlatformName = Wechat.NAME;
    public static String whatsAppPlatformName = WhatsApp.NAME;
    public static String smsPlatformName = ShortMessage.NAME;




    /**
     * Returns origin with replace placed before the character at index, e.g. insertAt("abcd", "-",
     * 2) gives "ab-cd". The Log line also takes substrings, so index must lie inside origin or a
     * StringIndexOutOfBoundsException is thrown.
     */
    private static String insertAt (String origin,String replace ,int index){
        Log.d("ShareUtils", origin.substring(0,index) +"   "+origin.substring(index+1,origin.length()));
        return origin.substring(0,index) + replace + origin.substring(index,origin.length());
    }




     /**
      * Shares only the QR image to WeChat. Title and text are explicitly null, so the post carries
      * just the picture.
      */
     public static void shareQrPhoto() {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(null);
        oks.setText(null);
        // This path is repeated verbatim in every QR share here. Changing where the QR image is
        // stored means updating each occurrence.
        oks.setImagePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/veltebexQRPhoto/qrPhoto.png");
        oks.setPlatform(ShareUtils.wechatPlatformName);
         // 启动分享GUI
         oks.show(BaseApplication.getAppContext());
    }

    /**
     * 添加附件
     */
    public static void shareFile(Activity activity,File file) {
		Intent intent =new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, com.zhy.base.fileprovider.FileProvider7.getUriForFile(activity, file));
		activity.startActivity(intent);
	}

    /*
    * Whatsapp 分享
    * */
    public static void shareTextViaWhatsApp(String text){
        // Sends plain text to WhatsApp with no title or image. The text argument is passed through
        // unchanged.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        oks.setPlatform(ShareUtils.whatsAppPlatformName);
        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }

    /**
     * 分享访客密码
     * @param password
     */
    public static void shareVisitorPassword(String type, String password){
        // The password is passed as both shareUrl and password. An empty or null password
        // therefore selects the QR-image branch in shareVisitorPasswordTo, and a non-empty one
        // becomes the shared text.
        shareVisitorPasswordTo(type, password, password);
    }

    /**
     * QQ 分享访客密码
     * device  password  shareUrl
     */
    public static void shareVisitorPasswordQq(String device, String password, String shareUrl){
        // The text is two lines, the localized device label plus device and the temporary-password
        // label plus password. Title links to shareUrl and a fixed network logo is the image.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，QQ等平台使用
        oks.setTitle(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_password));
        // text是分享文本，所有平台都需要这个字段

        oks.setText(BaseApplication.getAppContext().getResources().getString(R.string.device)+" " + device + "\n"+
                BaseApplication.getAppContext().getResources().getString(R.string.temporary_password)+": " + password);
        // imageUrl是网络图片地址，Wechat、QQ空间和Linked-In使用
        oks.setImageUrl("http://cdn.example/images/share_logo.png");

        // titleUrl是标题的网络链接，QQ和QQ空间等使用
        oks.setTitleUrl(shareUrl);
            // Pinning QQ skips the platform list, so this always posts to QQ.
            oks.setPlatform(qqPlatformName);

        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }

    /**
     * 微信 分享访客信息提示
     * visitor device  date time
     */
    public static void shareVisitorTipsWechat(String visitor, String device, String date ,String time){
        // An empty title leaves WeChat with only the visitor-tip text built by buildVisitorTips.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，QQ等平台使用
        oks.setTitle("");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(buildVisitorTips(visitor, device, date, time));
            oks.setPlatform(wechatPlatformName);

        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }


    /**
     * Turns a compact digit string into a spaced timestamp by four insertions, then drops the last
     * two characters. Trace for "12345678901234": after 4 it is "1234-5678901234", after 7
     * "1234-56-78901234", after 10 "1234-56-78 901234", after 13 "1234-56-78 90:1234". Trimming
     * two leaves "1234-56-78 90:12".
     */
    private static String formatDateTime(String dateTime) {
        String format = dateTime;
        format = insertAt(format, "-", 4);
        format = insertAt(format, "-", 7);
        format = insertAt(format, " ", 10);
        format = insertAt(format, ":", 13);
        Log.d("ShareUtils",dateTime);
        Log.d("ShareUtils",format.substring(0,format.length()-3));
        return format.substring(0,format.length()-2);
    }

    /**
     * QQ 分享二维码
     */
    public static void shareQrCodeQq(){
        // Sets title and text for the OnekeyShare dialog, but the callback below strips them when
        // the share is sent.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，QQ等平台使用
        oks.setTitle(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_password));
        // text是分享文本，所有平台都需要这个字段
        oks.setText(BaseApplication.getAppContext().getResources().getString(R.string.share_Qr_code));
        oks.setImagePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/veltebexQRPhoto/qrPhoto.png");
        // OnekeyShare calls onShare just before posting to the chosen platform. Clearing text,
        // title and titleUrl here means QQ receives a pure image share.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                    // Null rather than empty is used so the platform treats these fields as
                    // absent.
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);

                    paramsToShare.setImagePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/veltebexQRPhoto/qrPhoto.png");
                }
            });
            oks.setPlatform(qqPlatformName);

        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }



    /**
     * QQ 分享访客密码
     * device  password  shareUrl
     */
    public static void shareVisitorPasswordQqWithImage(String device, String password, String shareUrl){
        // Same text and title link as shareVisitorPasswordQq, but the image is the local QR file
        // instead of the network logo.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，QQ等平台使用
        oks.setTitle(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_password));
        // text是分享文本，所有平台都需要这个字段

        oks.setText(BaseApplication.getAppContext().getResources().getString(R.string.device)+" " + device + "\n"+
                BaseApplication.getAppContext().getResources().getString(R.string.temporary_password)+": " + password);

        // Depends on the QR image file already being present at this path.
        oks.setImagePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/veltebexQRPhoto/qrPhoto.png");
        // titleUrl是标题的网络链接，QQ和QQ空间等使用
        oks.setTitleUrl(shareUrl);
        oks.setPlatform(qqPlatformName);

        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }

    /**
     * 短信 分享访客信息提示
     * visitor device  date time
     */
    public static void shareVisitorTipsSms(String visitor, String device, String date ,String time){
        // SMS uses only the text; title is null because a short message has no subject line here.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，QQ等平台使用
        oks.setTitle(null);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(buildVisitorTips(visitor, device, date, time));

        oks.setPlatform(smsPlatformName);

        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }


    /**
     * Whatsapp 分享二维码
     */
    public static void shareQrCodeWhatsApp(){
        // Shares only the QR image to WhatsApp, with title and text both null.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(null);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(null);

        oks.setImagePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/veltebexQRPhoto/qrPhoto.png");

        oks.setPlatform(ShareUtils.whatsAppPlatformName);

        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }

    /**
     * 分享访客密码到指定平台，type为null时由用户选择平台
     * @param type
     * @param shareUrl
     * @param password
     */
    private static void shareVisitorPasswordTo(String type,String shareUrl, String password){


        // Three cases are handled. With no shareUrl, it shares the QR image only. With type QQ, it
        // shares password text with a logo and title link. With type null, it shares shareUrl as
        // text through the platform picker, with WeChat simplified to text. Any other non-null
        // type gets only shareUrl as text.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，QQ等平台使用
        oks.setTitle(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_password));
        // text是分享文本，所有平台都需要这个字段

        if(shareUrl == null || "".equals(shareUrl)){

            // This text shows in the picker UI only. The callback below clears it before sending.
            oks.setText(BaseApplication.getAppContext().getResources().getString(R.string.share_Qr_code));

            oks.setImagePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/veltebexQRPhoto/qrPhoto.png");
            // The callback applies to whichever platform the user or type selects. Every target
            // gets only the QR image.
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);

                    paramsToShare.setImagePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/veltebexQRPhoto/qrPhoto.png");
                }
            });

        } else {
            // This is the default text. The QQ branch overwrites it, and other types keep shareUrl
            // as the body.
            oks.setText(shareUrl);
            // QQ gets the localized temporary-password label plus password, e.g. label + ": " +
            // "123456", instead of the raw shareUrl.
            if (qqPlatformName.equals(type)) {
                oks.setText(BaseApplication.getAppContext().getResources().getString(R.string.temporary_password) + ": " + password);
                oks.setImageUrl("http://cdn.example/images/share_logo.png");
                // The title link depends on VisitorConfig mode. Mode 1 links the vendor site, and
                // any other value links the logo image.
                if (VisitorConfig.getMode() == 1) {
                    oks.setTitleUrl("http://www.vendor.example");
                } else {
                    oks.setTitleUrl("http://cdn.example/images/share_logo.png");
                }
            }
            // Runs only when no platform is pinned, so the settings must suit every platform the
            // picker may offer.
            if (null == type) {
                oks.setImageUrl("http://cdn.example/images/share_logo.png");
                if (VisitorConfig.getMode() == 1) {
                    oks.setTitleUrl("http://www.vendor.example");
                } else {
                    oks.setTitleUrl("http://cdn.example/images/share_logo.png");
                }
                // When the user picks WeChat, title, image URL and title URL are cleared so WeChat
                // sends only the shareUrl text.
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                          // The check is by platform name; other platforms keep the logo and title
                          // link set above.
                          if (platform.getName().equals(Wechat.NAME)) {
                            paramsToShare.setTitle(null);
                            paramsToShare.setImageUrl(null);
                            paramsToShare.setTitleUrl(null);
                        }
                    }
                });

            }
        }


            // Without setPlatform, OnekeyShare shows its platform list; with it, the share goes
            // straight to type.
            if(type != null){
                oks.setPlatform(type);
            }

        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }

        /**
         * WhatsApp 分享访客信息提示
         * visitor device  date time
         */
    public static void shareVisitorTipsWhatsApp(String visitor, String device, String date ,String time){
        // Same content as the WeChat tips share, pinned to WhatsApp.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，QQ等平台使用
        oks.setTitle("");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(buildVisitorTips(visitor, device, date, time));

            oks.setPlatform(whatsAppPlatformName);

        // 启动分享GUI
        oks.show(BaseApplication.getAppContext());
    }

    /**
     * 构建 分享访客信息提示内容
     * @param visitor
     * @param device
     * @param date
     * @param dataTime
     * @return
     */
    private static String buildVisitorTips(String visitor, String device, String date, String dataTime) {
        // The message is five localized fragments with visitor, device and the formatted time
        // placed between them.
        StringBuffer sb = new StringBuffer();
        sb.append(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_tips1));
        sb.append(visitor);
        sb.append(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_tips2));
        sb.append(" ");
        sb.append(device);
        sb.append(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_tips3));
        sb.append(" ");
        // A null dataTime only skips the timestamp. The surrounding spaces are still appended, so
        // two spaces sit side by side.
        if(dataTime != null)
        sb.append(formatDateTime(dataTime));
        // The date parameter is not read; only dataTime contributes the time shown.
        sb.append(" ");

        sb.append(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_tips4));
        sb.append(BaseApplication.getAppContext().getResources().getString(R.string.share_visitor_tips5));

        return sb.toString();
    }
}
