// Stand-in for okhttputils' PostStringBuilder (com.zhy, no jar is served): b(url), a(content), a() = build;
// POSTs the content as text/plain;charset=utf-8.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {
    static final MediaType MEDIA_TYPE_PLAIN = MediaType.get("text/plain;charset=utf-8");

    private String url;
    private String content;

    /** url. */
    public PostStringBuilder b(String url) {
        this.url = url;
        return this;
    }

    /** content. */
    public PostStringBuilder a(String content) {
        this.content = content;
        return this;
    }

    /** build. */
    public RequestCall a() {
        RequestBody body = RequestBody.create(content, MEDIA_TYPE_PLAIN);
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }
}
