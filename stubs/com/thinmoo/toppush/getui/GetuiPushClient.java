// Stand-in for a push client of the vendor push aggregator (com.thinmoo.toppush, no jar is served):
// kept by TopPush under the name "getui"; sends nothing.
package com.thinmoo.toppush.getui;

import com.thinmoo.toppush.core.PushClient;

public class GetuiPushClient extends PushClient {
    public GetuiPushClient() {
        super("getui");
    }
}
