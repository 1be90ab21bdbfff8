/*
 * Builds two kinds of dialog. AlertDialogs are assembled from optional parts, shown at once and
 * returned. The loading dialog shows a spinning image with a message and is returned without being
 * shown. The short showAlertDialog fills in the long one with no neutral button, no show, cancel
 * or dismiss listeners, and a cancelable dialog. Callers of showLoadingDialog must show and
 * dismiss it themselves.
 */
package com.veltebex.topkeeper.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltebex.topkeeper.R;

public class DialogUtil {
    /**
     * For example, passing null as negativeButtonText gives a dialog with only the positive
     * button, because the long form skips every null text.
     */
    public static AlertDialog showAlertDialog(Activity parentActivity, String title, String message, String positiveButtonText, DialogInterface.OnClickListener onPositiveButtonClickListener, String negativeButtonText, DialogInterface.OnClickListener onNegativeButtonClickListener) {
        return showAlertDialog(parentActivity, title, message, positiveButtonText, onPositiveButtonClickListener, null, null, negativeButtonText, onNegativeButtonClickListener, null, true, null, null);
    }

    /**
     * A null title, message or button text leaves that part out. A button's listener may be null,
     * and then the button only closes the dialog.
     */
    public static AlertDialog showAlertDialog(Activity parentActivity, String title, String message, String positiveButtonText, DialogInterface.OnClickListener onPositiveButtonClickListener, String neutralButtonText, DialogInterface.OnClickListener onNeutralButtonClickListener, String negativeButtonText, DialogInterface.OnClickListener onNegativeButtonClickListener, DialogInterface.OnShowListener onShowListener, boolean isCancelable, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        if (message != null) {
            dialogBuilder.setMessage(message);
        }
        if (positiveButtonText != null) {
            dialogBuilder.setPositiveButton(positiveButtonText, onPositiveButtonClickListener);
        }
        if (neutralButtonText != null) {
            dialogBuilder.setNeutralButton(neutralButtonText, onNeutralButtonClickListener);
        }
        if (negativeButtonText != null) {
            dialogBuilder.setNegativeButton(negativeButtonText, onNegativeButtonClickListener);
        }
        // isCancelable decides whether back or an outside touch cancels the dialog, and whether
        // onCancelListener is attached.
        dialogBuilder.setCancelable(isCancelable);
        if (isCancelable) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }
        // The dismiss and show listeners are set on the built dialog rather than on the builder.
        // They are set before show() so the show listener receives this first showing.
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnDismissListener(onDismissListener);
        alertDialog.setOnShowListener(onShowListener);
        alertDialog.show();

        return alertDialog;
    }


    public static Dialog showLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.loading_dialog, null); // 加载布局
        // The cast requires dialog_view to be a LinearLayout. This view, not the inflated view
        // object, becomes the dialog's content.
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialog_view); // 获取LinearLayout布局
        ImageView spaceshipImage = (ImageView) dialogView.findViewById(R.id.img); // 获取ImageView对象
        TextView tipTextView = (TextView) dialogView.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg); // 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(true);// 可以点击外面取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        // The dialog is returned without show(). The back key or an outside touch dismisses it, so
        // callers cannot count on it staying up until their work ends.
        return loadingDialog;
    }
}
