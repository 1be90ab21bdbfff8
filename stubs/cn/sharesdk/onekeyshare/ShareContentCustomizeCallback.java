// Stand-in for ShareSDK's OnekeyShare customize hook (cn.sharesdk, no jar is served): called by
// OnekeyShare.show just before sharing, with the chosen platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
