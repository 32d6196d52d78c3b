// Stand-in for com.gz.utils.http.builder.PostFormBuilder of the gz HTTP client library (not
// served by any registry): a POST whose params go to a form body.
package com.gz.utils.http.builder;

import com.gz.utils.http.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder {

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public RequestCall build() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                formBuilder.add(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(url).tag(tag).post(formBuilder.build()).build();
        return new RequestCall(request);
    }
}
