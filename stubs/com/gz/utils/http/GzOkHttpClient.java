// Stand-in for com.gz.utils.http.GzOkHttpClient of the gz HTTP client library (not served by any
// registry): builds the okhttp3 client and gives it to OkHttpUtils.
package com.gz.utils.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GzOkHttpClient {
    private static volatile GzOkHttpClient mInstance;

    private GzOkHttpClient() {
    }

    public static GzOkHttpClient getInstance() {
        if (mInstance == null) {
            synchronized (GzOkHttpClient.class) {
                if (mInstance == null) {
                    mInstance = new GzOkHttpClient();
                }
            }
        }
        return mInstance;
    }

    public void initOkHttpUtils() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }
}
