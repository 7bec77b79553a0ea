/*
 * Enum singleton that owns a shared OkHttpClient with a 10 s connect timeout and 20 s read and
 * write timeouts, plus static factories for GET and POST request builders. getClient and destory
 * are synchronized on INSTANCE, so they never run at the same time.
 */
package com.belterix.lzxnote.http;

import com.belterix.lzxnote.http.request.GetRequestBuilder;
import com.belterix.lzxnote.http.request.PostRequestBuilder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public enum OkHttpUtils {
    INSTANCE;

    private OkHttpClient client;

    public OkHttpUtils get() {
        return this;
    }

    /**
     * Built on first use, and again after destory().
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public synchronized void destory() {
        if (client != null) {
            // Cancels queued and running calls and evicts pooled connections before dropping the
            // client, so the next getClient builds a fresh one.
            client.dispatcher().cancelAll();
            client.connectionPool().evictAll();
            client = null;
        }
    }

    public static GetRequestBuilder get(Map<String, String> headers) {
        return new GetRequestBuilder(headers);
    }

    public static PostRequestBuilder<Object> post(Map<String, String> headers) {
        return new PostRequestBuilder<Object>(headers);
    }
}
