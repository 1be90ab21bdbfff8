// Stand-in for okhttputils' Callback<T> (com.zhy, no jar is served): parseNetworkResponse runs on
// okhttp's thread, then onResponse or onError on the main looper (see RequestCall).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Called on the calling thread just before the request is sent. */
    public void onBefore(Request request) {
    }

    /** Turns a 2xx response into the value handed to onResponse. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
