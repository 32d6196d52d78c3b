// Stand-in for the request builder base of the gz HTTP client library (com.gz.utils.http, not
// served by any registry): url() and tag() return it; GetBuilder and PostFormBuilder build on it.
package com.gz.utils.http.builder;

import com.gz.utils.http.request.RequestCall;

import java.util.Map;

public abstract class OkHttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public abstract RequestCall build();
}
