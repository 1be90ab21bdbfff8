// Stand-in for okhttputils' GetBuilder (com.zhy, no jar is served): a(url), a(key, value) = addParams,
// a(map) = params, a() = build; the params go URL-encoded into the query.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    /** url. */
    public GetBuilder a(String url) {
        this.url = url;
        return this;
    }

    /** addParams. */
    public GetBuilder a(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** params: replaces the parameters added so far. */
    public GetBuilder a(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
        return this;
    }

    /** build. */
    public RequestCall a() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new RequestCall(new Request.Builder().url(urlBuilder.build()).get().build());
    }
}
