// Stand-in for a push client of the vendor push aggregator (com.thinmoo.toppush, no jar is served):
// kept by TopPush under the name "xiaomi"; sends nothing (the context is not needed for that).
package com.thinmoo.toppush.mipush;

import android.content.Context;

import com.thinmoo.toppush.core.PushClient;

public class XiaomiPushClient extends PushClient {
    public XiaomiPushClient(Context context) {
        super("xiaomi");
    }
}
