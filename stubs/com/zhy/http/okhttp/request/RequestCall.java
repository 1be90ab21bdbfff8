// Stand-in for okhttputils' RequestCall (com.zhy, no jar is served). execute runs the
// request asynchronously on okhttp's threads and hands the result to the callback on the main looper;
// a non-2xx status, a transport error or a failed parse reaches the callback's onError.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** onBefore on the calling thread, then onResponse or onError on the main looper. */
    @SuppressWarnings("unchecked")
    public void execute(Callback<?> callback) {
        final Callback<Object> target = (Callback<Object>) callback;
        target.onBefore(request);
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(target, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(target, call, new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    final Object result = target.parseNetworkResponse(response);
                    onMainThread(() -> target.onResponse(result));
                } catch (Exception e) {
                    sendError(target, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(Callback<Object> target, Call call, Exception e) {
        onMainThread(() -> target.onError(call, e));
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
