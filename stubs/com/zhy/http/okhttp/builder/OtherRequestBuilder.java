// Stand-in for okhttputils' OtherRequestBuilder (com.zhy, no jar is served), used for PUT: b(url),
// a(requestBody), a() = build; the body is the text as text/plain;charset=utf-8.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherRequestBuilder {
    private final String method;
    private String url;
    private String content;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    /** url. */
    public OtherRequestBuilder b(String url) {
        this.url = url;
        return this;
    }

    /** requestBody. */
    public OtherRequestBuilder a(String content) {
        this.content = content;
        return this;
    }

    /** build. */
    public RequestCall a() {
        RequestBody body = RequestBody.create(content, PostStringBuilder.MEDIA_TYPE_PLAIN);
        return new RequestCall(new Request.Builder().url(url).method(method, body).build());
    }
}
