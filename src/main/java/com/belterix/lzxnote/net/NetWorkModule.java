/*
 * Hands the single shared HttpClient from HttpUtils to Dagger injection.
 */
package com.belterix.lzxnote.net;

import dagger.Module;
import dagger.Provides;

@Module
public class NetWorkModule {

    @Provides
    public HttpClient getHttpClient() {
        return HttpUtils.getInstance().getHttpClient();
    }
}
