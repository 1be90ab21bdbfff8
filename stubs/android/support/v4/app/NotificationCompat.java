// Stand-in for the support library's NotificationCompat (support-v4 AAR). Builder is the obfuscated builder
// `aj.d` under its real name; each setter the app chains returns this Builder type.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder extends aj.d {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder a(long when) {
            super.a(when);
            return this;
        }

        @Override
        public Builder a(int icon) {
            super.a(icon);
            return this;
        }

        @Override
        public Builder a(CharSequence title) {
            super.a(title);
            return this;
        }

        @Override
        public Builder b(CharSequence text) {
            super.b(text);
            return this;
        }

        public Builder setSound(Uri sound) {
            super.a(sound);
            return this;
        }

        @Override
        public Builder b(int defaults) {
            super.b(defaults);
            return this;
        }

        @Override
        public Builder a(PendingIntent intent) {
            super.a(intent);
            return this;
        }

        @Override
        public Builder b(PendingIntent intent) {
            super.b(intent);
            return this;
        }
    }
}
