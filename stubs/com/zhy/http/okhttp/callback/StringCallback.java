// Stand-in for okhttputils' StringCallback under its plain name (com.zhy, no jar is served):
// onResponse(String) / onError(Call, Exception). It extends the shortened-name b.b so it can be handed
// wherever a b.a callback is expected.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback extends com.zhy.http.okhttp.b.b {
    public abstract void onResponse(String response);

    public abstract void onError(Call call, Exception e);

    @Override
    public void a(String response) {
        onResponse(response);
    }

    @Override
    public void a(Call call, Exception e) {
        onError(call, e);
    }
}
