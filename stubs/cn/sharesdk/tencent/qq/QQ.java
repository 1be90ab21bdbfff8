// Stand-in for a ShareSDK platform (cn.sharesdk, no jar is served): the "QQ" share target.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
