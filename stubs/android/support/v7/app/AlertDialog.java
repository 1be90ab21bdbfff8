// Stand-in for appcompat-v7's AlertDialog (an AAR). The app uses only its Builder, which here wraps
// android.app.AlertDialog.Builder; the dialogs are framework AlertDialogs.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {
    private AlertDialog() {
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder mBuilder;

        public Builder(Context context, int themeResId) {
            mBuilder = new android.app.AlertDialog.Builder(context, themeResId);
        }

        public Builder setTitle(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder setView(View view) {
            mBuilder.setView(view);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mBuilder.setItems(items, listener);
            return this;
        }

        /**
         * Returns the framework android.app.AlertDialog, whereas the library's Builder returns an
         * android.support.v7.app.AlertDialog.
         */
        public android.app.AlertDialog create() {
            return mBuilder.create();
        }

        public android.app.AlertDialog show() {
            return mBuilder.show();
        }
    }
}
