/*
 * Builds a GET OkRequest from the URL and the non-null headers collected by OkRequestBuilder. url
 * must be set before build.
 */
package com.belterix.lzxnote.http.request;

import java.util.Map;

public class GetRequestBuilder extends OkRequestBuilder<GetRequestBuilder> {

    public GetRequestBuilder(Map<String, String> headers) {
        super(headers);
    }

    @Override
    public OkRequest build() {
        return new OkRequest(requestBuilder().get().build());
    }
}
