// Stand-in for a push client of the vendor push aggregator (com.thinmoo.toppush, no jar is served):
// kept by TopPush under the name "huawei"; sends nothing.
package com.thinmoo.toppush.huawei;

import com.thinmoo.toppush.core.PushClient;

public class HuaweiPushClient extends PushClient {
    public HuaweiPushClient() {
        super("huawei");
    }
}
