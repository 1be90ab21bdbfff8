// Stand-in for a push client of the vendor push aggregator (com.thinmoo.toppush, no jar is served):
// kept by TopPush under the name "meizu"; sends nothing (the context is not needed for that).
package com.thinmoo.toppush.meizu;

import android.content.Context;

import com.thinmoo.toppush.core.PushClient;

public class MeizuPushClient extends PushClient {
    public MeizuPushClient(Context context) {
        super("meizu");
    }
}
