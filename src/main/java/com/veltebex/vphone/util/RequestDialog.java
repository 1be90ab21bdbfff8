/*
 * Shows a yes/no dialog built from the dm_request_dialog layout and reports each answer to a
 * ConfirmListener without closing itself. Title, image and listener are fixed at construction. The
 * message may be set before or after the views exist, because it is kept in a field and copied
 * into the view once onCreate runs.
 */
package com.veltebex.vphone.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltebex.vphone.R;

/**
 * Asks whether to open the door for a device: its name, its snapshot (if any), a message, and Cancel / Confirm.
 * Both buttons (and Back, as Cancel) only tell the listener; the caller dismisses the dialog.
 */
public class RequestDialog extends Dialog {

    /**
     * The dialog is passed back so the listener can dismiss it; isConfirm is true only for the
     * Confirm button.
     */
    public interface ConfirmListener {
        void onConfirm(Dialog dialog, boolean isConfirm);
    }

    private final String title;
    private final Bitmap image;
    private final ConfirmListener listener;
    private String message;
    /**
     * Null until onCreate has inflated the layout; setMessage checks it for that reason.
     */
    private TextView messageView;

    public RequestDialog(Context context, int themeResId, String title, Bitmap image, ConfirmListener listener) {
        super(context, themeResId);
        this.title = title;
        this.image = image;
        this.listener = listener;
    }

    /**
     * Before the dialog is shown, only the field is set and onCreate applies it later. Afterwards,
     * the visible text changes at once. Returning this allows chaining with show().
     */
    public RequestDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_request_dialog);
        // With outside touches ignored, the buttons and Back are the only ways to answer, and each
        // of them reaches the listener.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.dm_request_title)).setText(title);
        ImageView imageView = (ImageView) findViewById(R.id.dm_request_image);
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            // GONE rather than INVISIBLE, so a missing snapshot leaves no empty gap in the layout.
            imageView.setVisibility(View.GONE);
        }
        messageView = (TextView) findViewById(R.id.dm_request_message);
        messageView.setText(message);
        findViewById(R.id.dm_request_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(RequestDialog.this, false);
            }
        });
        findViewById(R.id.dm_request_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(RequestDialog.this, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never cancels the dialog by itself; it stays open until the
        // listener dismisses it.
        listener.onConfirm(this, false);
    }
}
