/*
 * Fills a RecyclerView with a header row followed by one share option per label, for passing a
 * visitor password or QR code to other apps. Position 0 is the header, and every later position p
 * reads labels and actions at p-1, with the icon looked up by label. The caller pushes the
 * password, user name, times and QR bitmap in through the setters. The icon click handler reads
 * them at click time and picks a ShareUtils call from the action and from which of password and QR
 * code are present.
 */
package com.veltebex.topkeeper.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.ShareUtils;
import com.veltebex.topkeeper.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class ShareOptionAdapter extends RecyclerView.Adapter {
    /**
     * labels and actions are parallel lists: the entry at index i of each describes the option
     * shown at adapter position i+1.
     */
    private List<String> labels;
    private List<String> actions;
    private Map<String, Integer> iconResMap;
    /**
     * Null means no password was obtained and blocks every share option. An empty string lets the
     * QR-only branches run.
     */
    private String password;
    private String userName;
    private String deviceSn;
    private String startTime;
    private String endTime;
    private Bitmap qrCode = null;

    private Context context;

    public ShareOptionAdapter(Context context, List<String> labels, Map<String, Integer> iconResMap, List<String> actions, String deviceSn) {
        this.labels = labels;
        this.iconResMap = iconResMap;
        this.context = context;
        this.actions = actions;
        this.deviceSn = deviceSn;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            // Inflating with a null parent drops the layout params set on the row's root element.
            return new HeadHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_share_item_head, null));
        } else {
            return new ShareItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_share_item, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (isHeader(position)) {
            HeadHolder holder = (HeadHolder) viewHolder;
            holder.getTitleView().setText(context.getResources().getString(R.string.share_visitor_password));
        } else {
            ShareItemHolder holder = (ShareItemHolder) viewHolder;
            holder.getTitleView().setText(labels.get(position - 1));
            // The map value is unboxed, so a label with no icon entry throws NullPointerException
            // here.
            holder.getIconView().setImageResource(iconResMap.get(labels.get(position - 1)));
            holder.getIconView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (password == null) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.temporary_password_not_obtained));
                        return;
                    }

                    // position is captured per bind, so the action follows the row the clicked
                    // icon belongs to.
                    String action = actions.get(position - 1);
                    // With a password only, the text tips are shared; with only a QR code, the
                    // photo; with both, the user picks one in a dialog. With an empty password and
                    // no QR code nothing happens.
                    if (action.equals(ShareUtils.wechatPlatformName)) {
                        if (!TextUtils.isEmpty(password) && qrCode == null) {
                            ShareUtils.shareVisitorTipsWechat(userName, password, startTime, endTime);
                        } else if (TextUtils.isEmpty(password) && qrCode != null) {
                            ShareUtils.shareQrPhoto();
                        } else if (!TextUtils.isEmpty(password) && qrCode != null) {
                            showShareDialog();
                        }
                    }
                    // QQ sends the password text, the QR code, or the password text with an image,
                    // depending on which of the two are present.
                    if (action.equals(ShareUtils.qqPlatformName)) {
                        if (!TextUtils.isEmpty(password) && qrCode == null) {
                            ShareUtils.shareVisitorPasswordQq(userName, password, deviceSn);
                        } else if (TextUtils.isEmpty(password) && qrCode != null) {
                            ShareUtils.shareQrCodeQq();
                        } else if (!TextUtils.isEmpty(password) && qrCode != null) {
                            ShareUtils.shareVisitorPasswordQqWithImage(userName, password, deviceSn);
                        }
                    }
                    // SMS shares only the password text and ignores the QR code.
                    if (action.equals(ShareUtils.smsPlatformName)) {
                        if (!TextUtils.isEmpty(password)) {
                            ShareUtils.shareVisitorTipsSms(userName, password, startTime, endTime);
                        }
                    }
                    if (action.equals(ShareUtils.whatsAppPlatformName)) {
                        if (!TextUtils.isEmpty(password) && qrCode == null) {
                            ShareUtils.shareVisitorTipsWhatsApp(userName, password, startTime, endTime);
                        } else if (TextUtils.isEmpty(password) && qrCode != null) {
                            ShareUtils.shareQrCodeWhatsApp();
                        } else if (!TextUtils.isEmpty(password) && qrCode != null) {
                            // With both present, WhatsApp shares text built from the device serial
                            // only.
                            ShareUtils.shareTextViaWhatsApp(deviceSn);
                        }
                    }
                }
            });
        }
    }

    private void showShareDialog() {
        //生成一个builder对象，并加following对话框内容
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setTitle("选择要分享的内容");
        // The item order matters: index 0 shares the password tips and index 1 the QR photo,
        // matching the switch cases below.
        builder.setItems(new String[]{
                "密码", "二维码"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ShareUtils.shareVisitorTipsWechat(userName, password, startTime, endTime);
                        break;
                    case 1:
                        ShareUtils.shareQrPhoto();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.show(); //显示对话框
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0.
        return labels.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    public boolean isHeader(int which) {
        return which == 0;
    }

    private class ShareItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        ShareItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_tv);
            iconView = (ImageView) itemView.findViewById(R.id.item_iv);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getIconView() {
            return iconView;
        }
    }

    private class HeadHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        HeadHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_tv);
        }

        public TextView getTitleView() {
            return titleView;
        }
    }

    /**
     * The setters take effect on the next click without rebinding, since the click handler reads
     * the fields at that moment.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public void setQrCode(Bitmap qrCode) {
        this.qrCode = qrCode;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
