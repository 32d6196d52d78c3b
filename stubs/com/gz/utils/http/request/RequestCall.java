// Stand-in for com.gz.utils.http.request.RequestCall of the gz HTTP client library (not served by
// any registry): runs a built request on OkHttpUtils' okhttp3 client.
package com.gz.utils.http.request;

import com.gz.utils.http.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }
}
