/*
 * Wraps the system clipboard in a single shared instance that copies, reads and clears plain text
 * and tells registered listeners when the primary clip changes. The constructor registers a change
 * listener that reposts one ClipNotifier 100 ms later on each change, so a burst of changes gives
 * one notification to every listener on the handler's thread.
 */
package com.veltebex.topkeeper.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ClipboardHelper {
    public static final String TAG = ClipboardHelper.class.getSimpleName();

    private static ClipboardHelper instance;

    private Context context;

    /**
     * Bound to the looper of the thread that creates the instance, where listeners are then
     * called.
     */
    private Handler handler = new Handler();

    private ClipboardManager clipboard;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;

    private ClipNotifier notifyRunnable;

    private List<ClipListener> listeners = new ArrayList<ClipListener>();

    public interface ClipListener {
        void onClipboardChanged(ClipboardManager clipboard);
    }

    private ClipboardHelper(Context context) {
        this.context = context;

        notifyRunnable = new ClipNotifier();

        this.clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        this.clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Cancelling the pending run before reposting means only the last of several rapid
                // changes notifies.
                handler.removeCallbacks(notifyRunnable);
                handler.postDelayed(notifyRunnable, 100);
            }
        };

        clipboard.addPrimaryClipChangedListener(clipChangedListener);
    }

    /**
     * Returns null until getOrCreateInstance has run.
     */
    public static ClipboardHelper getInstance() {
        return instance;
    }

    /**
     * Only the first context is kept; later calls return the existing instance and ignore theirs.
     */
    public static ClipboardHelper getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardHelper(context);
        }

        return instance;
    }

    public void addListener(ClipListener listener) {
        listeners.add(listener);
    }

    public void copyText(String label, String text) {
        ClipData clip = android.content.ClipData.newPlainText(label, text);
        this.clipboard.setPrimaryClip(clip);
    }

    public boolean hasText() {
        return clipboard.hasPrimaryClip();
    }

    /**
     * Returns null when there is no clip or it is not plain text; otherwise one trimmed string per
     * item.
     */
    public List<String> getClipTexts() {
        List<String> clips = null;

        if (hasText()) {
            List<String> texts = new ArrayList<String>();

            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                ClipDescription description = clipboard.getPrimaryClipDescription();

                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    for (int i = 0;i < clip.getItemCount(); ++i) {
                        texts.add(clip.getItemAt(i).getText().toString().trim());
                    }
                    clips = texts;
                }
            }
        }

        return clips;
    }

    private class ClipNotifier implements Runnable {
        @Override
        public void run() {
            for (ClipListener listener : listeners) {
                listener.onClipboardChanged(clipboard);
            }
        }
    }

    /**
     * Replaces the clip with an empty text clip rather than removing it, so hasText still returns
     * true afterward.
     */
    public void clearClip() {
        ClipData clip = android.content.ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);
    }
}
