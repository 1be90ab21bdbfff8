// Stand-in for the shortened-name OkHttpUtils of okhttputils (com.zhy, no jar is served):
// c() = get, d() = postString, f() = put.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

public class a_2 {
    /** get. */
    public static GetBuilder c() {
        return new GetBuilder();
    }

    /** postString. */
    public static PostStringBuilder d() {
        return new PostStringBuilder();
    }

    /** put. */
    public static OtherRequestBuilder f() {
        return new OtherRequestBuilder("PUT");
    }
}
