// Stand-in for okhttputils' Callback<T> under its shortened name (com.zhy.http.okhttp.b.a, no jar is
// served): parseNetworkResponse runs on okhttp's thread, then a(T) = onResponse or a(Call, Exception) =
// onError on the main looper (see RequestCall).
package com.zhy.http.okhttp.b;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class a<T> {
    /** Called on the calling thread just before the request is sent. */
    public void onBefore(Request request) {
    }

    /** Turns a 2xx response into the value handed to a(T). */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** onError. */
    public abstract void a(Call call, Exception e);

    /** onResponse. */
    public abstract void a(T response);
}
