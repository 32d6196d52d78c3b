// Stand-in for com.gz.utils.http.OkHttpUtils of the gz HTTP client library (not served by any
// registry): a small replacement that hands requests on to okhttp3. Its client rewrites requests
// whose host is listed in the system property gz.http.redirect ("host=baseUrl,..." e.g.
// "api.weixin.qq.com=http://127.0.0.1:18765") to that base URL, so that no run leaves this machine.
package com.gz.utils.http;

import com.gz.utils.http.builder.GetBuilder;
import com.gz.utils.http.builder.PostFormBuilder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    public static final String REDIRECT_PROPERTY = "gz.http.redirect";

    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;

    public OkHttpUtils(OkHttpClient okHttpClient) {
        OkHttpClient client = okHttpClient == null ? new OkHttpClient() : okHttpClient;
        mOkHttpClient = client.newBuilder().addInterceptor(new RedirectInterceptor()).build();
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        synchronized (OkHttpUtils.class) {
            mInstance = new OkHttpUtils(okHttpClient);
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Sends a request whose host is listed in gz.http.redirect to the listed base URL: scheme,
     * host and port are replaced, path and query kept.
     */
    private static class RedirectInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String redirects = System.getProperty(REDIRECT_PROPERTY);
            if (redirects != null) {
                for (String entry : redirects.split(",")) {
                    int eq = entry.indexOf('=');
                    if (eq <= 0) {
                        continue;
                    }
                    String host = entry.substring(0, eq).trim();
                    HttpUrl base = HttpUrl.parse(entry.substring(eq + 1).trim());
                    if (base != null && host.equalsIgnoreCase(request.url().host())) {
                        HttpUrl url = request.url().newBuilder()
                                .scheme(base.scheme())
                                .host(base.host())
                                .port(base.port())
                                .build();
                        request = request.newBuilder().url(url).build();
                        break;
                    }
                }
            }
            return chain.proceed(request);
        }
    }
}
