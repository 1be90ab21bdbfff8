// Stand-in for the shortened-name GsonBuilder the app calls (com.google.a.g): a() = create(),
// over the real gson library.
package com.google.a;

import com.google.gson.GsonBuilder;

public final class g {
    private final GsonBuilder builder = new GsonBuilder();

    /** create. */
    public f a() {
        return new f(builder.create());
    }
}
