// Stand-in for okhttputils' PostFileBuilder (com.zhy, no jar is served): POSTs the file's bytes as
// application/octet-stream.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The body type is always application/octet-stream here, whereas okhttputils' PostFileBuilder lets
 * a caller choose it with mediaType.
 */
public class PostFileBuilder {
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.get("application/octet-stream");

    private String url;
    private File file;

    public PostFileBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    public RequestCall build() {
        RequestBody body = RequestBody.create(file, MEDIA_TYPE_STREAM);
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }
}
