// Stand-in for the shortened-name Gson that com.google.a.g creates: a(Object) = toJson, over the real gson.
package com.google.a;

import com.google.gson.Gson;

public final class f {
    private final Gson gson;

    f(Gson gson) {
        this.gson = gson;
    }

    /** toJson. */
    public String a(Object src) {
        return gson.toJson(src);
    }
}
