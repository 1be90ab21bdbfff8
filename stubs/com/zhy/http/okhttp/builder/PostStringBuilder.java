// Stand-in for okhttputils' PostStringBuilder (com.zhy, no jar is served): POSTs the content as
// text/plain;charset=utf-8.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The body type is always text/plain;charset=utf-8 here, whereas okhttputils' PostStringBuilder
 * lets a caller choose it with mediaType.
 */
public class PostStringBuilder {
    static final MediaType MEDIA_TYPE_PLAIN = MediaType.get("text/plain;charset=utf-8");

    private String url;
    private String content;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        RequestBody body = RequestBody.create(content, MEDIA_TYPE_PLAIN);
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }
}
