// Stand-in for a ShareSDK platform (cn.sharesdk, no jar is served): the "WhatsApp" share target.
package cn.sharesdk.whatsapp;

import cn.sharesdk.framework.Platform;

public class WhatsApp extends Platform {
    public static final String NAME = "WhatsApp";

    public WhatsApp() {
        super(NAME);
    }
}
