/*
 * Builds the app's single Retrofit implementation of HttpClient over an OkHttp client with fixed
 * timeouts, a Gson JSON converter and an RxJava call adapter, and hands it out through a lazily
 * created singleton.
 */
package com.belterix.lzxnote.net;

import com.google.gson.Gson;
import com.belterix.lzxnote.common.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {

    private String baseUrl;
    private HttpClient httpClient;

    private HttpUtils() {
        // baseUrl has to be set first because getBuilder reads it.
        baseUrl = Constants.BASE_URL;
        httpClient = getBuilder().build().create(HttpClient.class);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * builds INSTANCE exactly once even under concurrent calls.
     */
    private static final class Holder {
        final static HttpUtils INSTANCE = new HttpUtils();
    }

    public static HttpUtils getInstance() {
        return Holder.INSTANCE;
    }

    private Retrofit.Builder getBuilder() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(getOkClient());
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return builder;
    }

    private OkHttpClient getOkClient() {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // Reads and writes may wait up to 20 seconds; establishing the connection may take up to
        // 10.
        okBuilder.readTimeout(20, TimeUnit.SECONDS);
        okBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okBuilder.writeTimeout(20, TimeUnit.SECONDS);
        okBuilder.addInterceptor(getInterceptor());
        return okBuilder.build();
    }

    private HttpLoggingInterceptor getInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // At Level.NONE the interceptor logs nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }
}
