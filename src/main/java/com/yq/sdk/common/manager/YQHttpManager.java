/*
 * Runs form GET and POST requests away from the calling thread, through a lazily created singleton
 * that owns a worker pool from ThreadUtils.getFixedPool(4). Each call wraps an OkHttpUtils
 * request, tagged with the caller's tag, in a Runnable and executes it synchronously on a pool
 * thread. It then reports the body text or an error to the YQHttpListener on that same pool
 * thread, so listeners that touch the UI must switch threads themselves.
 */
package com.yq.sdk.common.manager;

import android.support.annotation.NonNull;

import com.gz.utils.http.OkHttpUtils;
import com.gz.utils.http.builder.GetBuilder;
import com.gz.utils.http.builder.PostFormBuilder;
import com.gz.utils.http.request.RequestCall;
import com.yq.sdk.common.interfaces.YQHttpListener;
import com.yq.sdk.common.utils.ThreadUtils;

import java.util.Map;

import okhttp3.Response;

public class YQHttpManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile YQHttpManager instance;
    private ThreadUtils.ThreadPoolExecutor4Util mExecutorService;

    private YQHttpManager() {
        initThreadPool();
    }

    public static YQHttpManager getInstance() {
        if (instance == null) {
            synchronized (YQHttpManager.class) {
                if (instance == null) {
                    instance = new YQHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * The cast assumes getFixedPool returns a ThreadUtils.ThreadPoolExecutor4Util; any other type
     * would throw ClassCastException while the singleton is being constructed.
     */
    private void initThreadPool() {
        if (mExecutorService == null) {
            mExecutorService =
                    (ThreadUtils.ThreadPoolExecutor4Util) ThreadUtils.getFixedPool(4);
        }
    }

    /**
     * get
     */
    public void get(final String url, final Map<String, String> datas,
                    @NonNull final String tag,
                    @NonNull final YQHttpListener httpListener){

        Runnable getRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() blocks this pool thread until the response arrives. The HTTP
                    // status code is not checked, so any response with a body goes to succeed.
                    RequestCall requestCall = ((GetBuilder) OkHttpUtils.get().url(url).tag(tag)).params(datas).build();
                    Response response = requestCall.execute();
                    if(httpListener != null){
                        if(response != null && response.body() != null){
                            // string() reads the whole body into memory; a read error lands in the
                            // catch below.
                            httpListener.succeed(response.body().string());
                        }else{
                            httpListener.fail("请求失败，返回信息为空");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The message passed here is null when the exception carries none.
                    httpListener.fail(e.getMessage());
                }
            }
        };
        // This covers a null pool field; the constructor already creates the pool on the first
        // getInstance call.
        if (mExecutorService == null) {
            initThreadPool();
        }
        mExecutorService.execute(getRunnable);
    }

    /***
     * post
     * @param url
     * @param datas
     * @param tag
     * @param httpListener
     */
    public void post(final String url, final Map<String, String> datas,
                     @NonNull final String tag, @NonNull final YQHttpListener httpListener){
        Runnable postRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Same flow as get, except that datas are sent as form fields in the request
                    // body.
                    RequestCall requestCall = ((PostFormBuilder) OkHttpUtils.post().url(url).tag(tag)).params(datas).build();
                    Response response = requestCall.execute();
                    if(httpListener != null){
                        if(response != null && response.body() != null){
                            httpListener.succeed(response.body().string());
                        }else{
                            httpListener.fail("请求失败，返回信息为空");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    httpListener.fail(e.getMessage());
                }
            }
        };
        if (mExecutorService == null) {
            initThreadPool();
        }
        mExecutorService.execute(postRunnable);
    }
}
