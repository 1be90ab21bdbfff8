// Stand-in for the vendor HTTP helper's listener (com.thinmoo.httplib, no jar is served).
package com.thinmoo.httplib;

public interface IHttpListener<T> {
    void onSuccess(T data);

    void onFail(int code, String message);
}
