// Stand-in for appcompat-v7's AlertDialog (an AAR). The app uses only its Builder, which here wraps
// android.app.AlertDialog.Builder under the obfuscated names it calls; the dialogs are framework AlertDialogs.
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

        /** setTitle(int) */
        public Builder a(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        /** setTitle(CharSequence) */
        public Builder a(CharSequence title) {
            mBuilder.setTitle(title);
            return this;
        }

        /** setView(View) */
        public Builder b(View view) {
            mBuilder.setView(view);
            return this;
        }

        /** setPositiveButton(int, OnClickListener) */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        /** setNegativeButton(int, OnClickListener) */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(textId, listener);
            return this;
        }

        /** setCancelable(boolean) */
        public Builder a(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mBuilder.setItems(items, listener);
            return this;
        }

        /** create() */
        public android.app.AlertDialog b() {
            return create();
        }

        public android.app.AlertDialog create() {
            return mBuilder.create();
        }

        /** show() */
        public android.app.AlertDialog c() {
            return show();
        }

        public android.app.AlertDialog show() {
            return mBuilder.show();
        }
    }
}
