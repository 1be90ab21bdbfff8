/*
 * Builds the video menu popup from its layout and keeps its three buttons in static fields, so
 * setButtonsEnabled can reach them later without a view. Each createPopupWindow call replaces
 * those fields, so setButtonsEnabled acts on the buttons of the most recent popup. Before the
 * first call it does nothing.
 */
package com.veltebex.topkeeper.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.veltebex.topkeeper.R;

public class VideoMenuPopup {

    private static PopupWindow popup = null;
    private static Button addDevButton = null;
    private static Button scanDevButton =null;
    private static Button videoDevButton = null;


    public static PopupWindow createPopupWindow(final Context context) {
        View view =
                View.inflate(context, R.layout.video_menu_popup, null);
        addDevButton = (Button) view.findViewById(R.id.add_dev);
        scanDevButton = (Button) view.findViewById(R.id.scan_dev);
        videoDevButton = (Button) view.findViewById(R.id.video_dev);

        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // A non-null background is what lets the outside-touchable setting dismiss the popup when
        // the user touches outside it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);

        return popup;
    }

    public static void setButtonsEnabled(boolean enabled) {
        float disablePhotoDR = 0.4f;
        // Disabled buttons are dimmed to 0.4 alpha, and enabled ones are restored to full opacity.
        float alpha = enabled ? 1f : disablePhotoDR;

        if (addDevButton != null) {
            addDevButton.setEnabled(enabled);
            addDevButton.setAlpha(alpha);
        }
        if (scanDevButton != null) {
            scanDevButton.setEnabled(enabled);
            scanDevButton.setAlpha(alpha);
        }
    }

}
