// Stand-in for the vendor push aggregator's client type (com.thinmoo.toppush, no jar is served). A plain
// stand-in: nothing is sent; register(Context) lets TopPush pick a client and marks it registered.
package com.thinmoo.toppush.core;

import android.content.Context;

public abstract class PushClient {
    private final String name;

    protected PushClient(String name) {
        this.name = name;
    }

    /** The name clients are kept under (and the name a Selector returns). */
    public String getName() {
        return name;
    }

    /** Registers this device with the client the selector picks from those added. */
    public static void register(Context context) {
        TopPush.register(context);
    }
}
