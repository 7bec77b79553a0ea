/*
 * Base class for the request builders, holding the URL and headers. The self-type parameter B lets
 * url() return the concrete builder for chaining. Subclasses call requestBuilder() and add the
 * method and body in build().
 */
package com.belterix.lzxnote.http.request;

import java.util.Map;

import okhttp3.Request;

public abstract class OkRequestBuilder<B extends OkRequestBuilder<B>> {
    protected String url;
    protected Map<String, String> headers;

    protected OkRequestBuilder(Map<String, String> headers) {
        this.headers = headers;
    }

    @SuppressWarnings("unchecked")
    public B url(String url) {
        this.url = url;
        return (B) this;
    }

    /**
     * Headers with a null value (no token before login) are left out.
     */
    protected Request.Builder requestBuilder() {
        Request.Builder builder = new Request.Builder().url(url);
        // A null map means no headers are added at all.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        return builder;
    }

    public abstract OkRequest build();
}
