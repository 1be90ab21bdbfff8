// Stand-in for okhttputils' LoggerInterceptor (com.zhy, no jar is served): an okhttp3 Interceptor that
// logs each request and its response to android.util.Log under the given tag.
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class LoggerInterceptor implements Interceptor {
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        Response response = chain.proceed(request);
        logResponse(response);
        return response;
    }

    private void logRequest(Request request) throws IOException {
        Log.d(tag, "---> " + request.method() + " " + request.url());
        if (request.headers().size() > 0) {
            Log.d(tag, "headers: " + request.headers());
        }
        RequestBody body = request.body();
        if (body != null) {
            MediaType type = body.contentType();
            Log.d(tag, "content type: " + type + ", length: " + body.contentLength());
            if (isText(type)) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                Log.d(tag, "body: " + buffer.readUtf8());
            }
        }
    }

    private void logResponse(Response response) throws IOException {
        Log.d(tag, "<--- " + response.code() + " " + response.message() + " " + response.request().url());
        ResponseBody body = response.body();
        // Unlike okhttputils, whose one-argument constructor leaves showResponse false and so
        // skips response bodies, this stub logs every text response body. It uses peekBody, capped
        // at 64 KiB, so the caller can still read the body afterwards.
        if (body != null && isText(body.contentType())) {
            Log.d(tag, "body: " + response.peekBody(MAX_LOGGED_BODY).string());
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }
}
