/*
 * Callback interface with one method that receives a list of strings and one that signals
 * completion.
 */
package com.veltebex.topkeeper.callback;

import java.util.List;

public interface ListCallback {

    void onResult(List<String> result);

    void onComplete();

}
