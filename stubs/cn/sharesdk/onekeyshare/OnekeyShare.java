// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, no jar is served). A plain stand-in with no UI and
// no network: show(Context) runs the customize callback with a Platform of the chosen name, then records
// what would be shared (platform, title, text, image path/url, title url) in a static list that a test
// can read (getShared), and logs it. Without a chosen platform (the user would pick one from a list) the
// share is recorded with a null platform and the callback is not run.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.whatsapp.WhatsApp;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
    private static final String TAG = "OnekeyShare";
    private static final List<Shared> SHARED = new ArrayList<>();

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private boolean ssoDisabled;
    private ShareContentCustomizeCallback customizeCallback;

    /** One recorded share. */
    public static final class Shared {
        public final String platform;
        public final String title;
        public final String text;
        public final String imagePath;
        public final String imageUrl;
        public final String titleUrl;

        Shared(String platform, Platform.ShareParams params) {
            this.platform = platform;
            this.title = params.getTitle();
            this.text = params.getText();
            this.imagePath = params.getImagePath();
            this.imageUrl = params.getImageUrl();
            this.titleUrl = params.getTitleUrl();
        }

        @Override
        public String toString() {
            return "platform=" + platform + ", title=" + title + ", text=" + text + ", imagePath=" + imagePath
                    + ", imageUrl=" + imageUrl + ", titleUrl=" + titleUrl;
        }
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
        if (platform != null && customizeCallback != null) {
            customizeCallback.onShare(platformNamed(platform), params);
        }
        Shared shared = new Shared(platform, params);
        synchronized (SHARED) {
            SHARED.add(shared);
        }
        Log.i(TAG, "share (sso " + (ssoDisabled ? "off" : "on") + "): " + shared);
    }

    /** Everything shared so far, oldest first. */
    public static List<Shared> getShared() {
        synchronized (SHARED) {
            return new ArrayList<>(SHARED);
        }
    }

    public static void clearShared() {
        synchronized (SHARED) {
            SHARED.clear();
        }
    }

    private static Platform platformNamed(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (WhatsApp.NAME.equals(name)) {
            return new WhatsApp();
        }
        if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage();
        }
        return new Platform(name);
    }
}
