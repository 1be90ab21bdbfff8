// Stand-in for the vendor HTTP helper (com.thinmoo.httplib, no jar is served), over the real okhttp3 and
// gson: sends the params form-url-encoded (all callers use POST), parses the reply with Gson into the
// given Type and calls the listener on the main looper. onFail codes: the HTTP status for a non-2xx
// reply, -1 for a transport error or bad URL, -2 for an empty or unparsable body; never onSuccess(null).
package com.thinmoo.httplib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EasyHttpClient {
    private static final int ERROR_TRANSPORT = -1;
    private static final int ERROR_BODY = -2;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    public static class RequestBuilder<T> {
        private final String url;
        private final Type type;
        private final IHttpListener<T> listener;
        private Map<String, Object> params;
        private String method = "POST";
        private int timeOutMillis = 10000;

        public RequestBuilder(String url, Type type, IHttpListener<T> listener) {
            this.url = url;
            this.type = type;
            this.listener = listener;
        }

        public RequestBuilder<T> setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder<T> setRequestMethod(String method) {
            this.method = method;
            return this;
        }

        /** Connect, read and write timeout, in milliseconds. */
        public RequestBuilder<T> setTimeOut(int timeOutMillis) {
            this.timeOutMillis = timeOutMillis;
            return this;
        }

        public void request() {
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                fail(ERROR_TRANSPORT, "invalid url: " + url);
                return;
            }
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            Request request = new Request.Builder().url(httpUrl).method(method, form.build()).build();
            OkHttpClient client = CLIENT.newBuilder()
                    .connectTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(ERROR_TRANSPORT, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = response.body() == null ? "" : response.body().string();
                        if (!response.isSuccessful()) {
                            fail(response.code(), body.isEmpty() ? response.message() : body);
                            return;
                        }
                        if (body.trim().isEmpty()) {
                            fail(ERROR_BODY, "empty response");
                            return;
                        }
                        T data = GSON.fromJson(body, type);
                        if (data == null) {
                            fail(ERROR_BODY, "empty response");
                            return;
                        }
                        onMainThread(() -> listener.onSuccess(data));
                    } catch (IOException e) {
                        fail(ERROR_TRANSPORT, String.valueOf(e.getMessage()));
                    } catch (JsonParseException e) {
                        fail(ERROR_BODY, "unparsable response: " + e.getMessage());
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void fail(int code, String message) {
            onMainThread(() -> listener.onFail(code, message));
        }
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
