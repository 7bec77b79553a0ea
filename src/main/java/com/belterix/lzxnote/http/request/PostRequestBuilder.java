/*
 * Builds a POST OkRequest whose body depends on whether any files were added. With none, the
 * params go into a url-encoded form; with at least one, params and files go into a multipart form.
 * Params keep insertion order, and a repeated key replaces its earlier value.
 */
package com.belterix.lzxnote.http.request;

import com.belterix.lzxnote.http.FileBean;
import com.belterix.lzxnote.http.WebCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequestBuilder<T> extends OkRequestBuilder<PostRequestBuilder<T>> {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<FileBean> files = new ArrayList<>();

    public PostRequestBuilder(Map<String, String> headers) {
        super(headers);
    }

    /**
     * Requests run synchronously through OkRequest.synExecute, so no callback is invoked.
     */
    public PostRequestBuilder<T> callback(WebCallback<T> callback) {
        // Returns this unchanged; the callback is not stored.
        return this;
    }

    public PostRequestBuilder<T> addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequestBuilder<T> addFile(FileBean fileBean) {
        files.add(fileBean);
        return this;
    }

    @Override
    public OkRequest build() {
        RequestBody body;
        // For example, param name=a with no files gives the form body name=a, while adding one
        // file turns the same param into its own multipart part.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (FileBean fb : files) {
                // Each file is sent as an application/octet-stream part named fb.key, with
                // fb.fileName as its file name.
                multipart.addFormDataPart(fb.key, fb.fileName,
                        RequestBody.create(MediaType.parse("application/octet-stream"), fb.file));
            }
            body = multipart.build();
        }
        return new OkRequest(requestBuilder().post(body).build());
    }
}
