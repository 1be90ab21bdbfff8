// Stand-in for okhttputils' OtherRequestBuilder (com.zhy, no jar is served), used for PUT; the body
// is the text as text/plain;charset=utf-8.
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

    public OtherRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OtherRequestBuilder requestBody(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        RequestBody body = RequestBody.create(content, PostStringBuilder.MEDIA_TYPE_PLAIN);
        return new RequestCall(new Request.Builder().url(url).method(method, body).build());
    }
}
