// Stand-in for okhttputils' StringCallback under its shortened name (com.zhy.http.okhttp.b.b, no jar is
// served): the response body as a String; a(String) = onResponse, a(Call, Exception) = onError.
package com.zhy.http.okhttp.b;

import okhttp3.Response;

public abstract class b extends a<String> {
    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
