// Stand-in for a ShareSDK platform (cn.sharesdk, no jar is served): the "ShortMessage" share target.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    public ShortMessage() {
        super(NAME);
    }
}
