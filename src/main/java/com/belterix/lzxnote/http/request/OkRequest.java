/*
 * Wraps one OkHttp Request. synExecute runs it on the calling thread with the shared client, and
 * cancel can stop that call from another thread.
 */
package com.belterix.lzxnote.http.request;

import com.belterix.lzxnote.http.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class OkRequest {
    private final Request request;
    /**
     * volatile so that a cancel on another thread sees the call made in synExecute. Before
     * synExecute it is null, and cancel does nothing.
     */
    private volatile Call call;

    public OkRequest(Request request) {
        this.request = request;
    }

    public Response synExecute() throws IOException {
        call = OkHttpUtils.INSTANCE.get().getClient().newCall(request);
        return call.execute();
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
