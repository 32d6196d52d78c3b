/*
 * Reports ad-analytics events through YQFMAnalytics after a user logs in or registers, and
 * forwards retention days. A plain login is reported at once. A registration queues a task on a
 * single-thread executor. The task sleeps, then polls the ad URL twice, each time with a signed
 * request run on AsyncTask's pool. The first reply whose data.status is 1 reports register, login
 * and createRole, then shuts the executor down. The next registration gets a fresh executor from
 * initSingleThread. The manager itself is a singleton created with double-checked locking.
 */
package com.yq.fm.sdk.plugin.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.plugin.YQFMAnalytics;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据接口 管理类
 */
public class YQFMAnalyticsManager {
    private static YQFMAnalyticsManager instance = null;
    /**
     * There is one worker, so queued registration tasks run one at a time. Each task sleeps
     * through its whole polling schedule before the next one starts.
     */
    private ExecutorService mExecutorService;

    public static YQFMAnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (YQFMAnalyticsManager.class) {
                if (instance == null) {
                    instance = new YQFMAnalyticsManager();
                }
            }
        }
        return instance;
    }

    private YQFMAnalyticsManager() {
        // The executor is created eagerly, so the first registration can queue its task without
        // waiting.
        initSingleThread();
    }

    /**
     * 初始化单线程执行器，没有或已关闭时创建
     */
    private void initSingleThread() {
        // The executor is created once per manager, and again after a successful register query
        // has shut it down.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
    }


    /**
     * @param uid      用户id
     * @param uToken   用户token search时使用
     * @param isRegist 用户是否注册登录状态
     * @param interval 执行查询的间隔
     */
    public void analyticsRegisterAndLogin(int uid, String uToken, boolean isRegist, final long interval) {
        LogUtils.w("开始检查广告数据统计接口", "uid:" + uid, "isRegister:" + isRegist, "times:" + interval);
        if (!isRegist) {
            //不是注册，只上报登录
            LogUtils.w("不是注册，只上报登录");
            // The uid is turned into a string by concatenation. Login is reported on the calling
            // thread with no server query.
            YQFMAnalytics.getInstance().login(uid + "");

        } else {
            //是注册，需要上报三个状态的数据
            Runnable runnable = getRequestRunnable(uid, uToken, interval);

            //开启单线程定时来执行查询
            initSingleThread();
            // initSingleThread, called just above, replaces an executor that an earlier
            // confirmation shut down. A shut-down executor would reject this task with
            // RejectedExecutionException.
            mExecutorService.execute(runnable);
        }

    }

    /**
     * 手动触发广告SDK留存事件
     */
    public void retained(int day) {
        // Any exception from the analytics plugin is caught and printed, so a retention call never
        // throws to its caller.
        try {
            LogUtils.w("当前用户留存时间：", String.format("第%s天", day));
            // Only days 1 and 7 reach YQFMAnalytics. Day 0 and every other value, such as day 3,
            // are only logged.
            switch (day) {
                case 0:
                    Log.w("yqfm sdk ==> ", "无须触发广告sdk的留存事件");
                    break;
                case 1:
                    //次日留存
                    YQFMAnalytics.getInstance().retained(day);
                    break;
                case 7:
                    YQFMAnalytics.getInstance().retained(day);
                    break;
                default:
                    Log.w("yqfm sdk ==> ", String.format("当前无须统计%d日的留存事件", day));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取查询注册状态的runnable
     */
    private Runnable getRequestRunnable(final int uid, final String uToken, final long interval) {

        // Each registration builds its own Runnable, so its reported flag is independent of other
        // registrations.
        return new Runnable() {
            // Set by the first reply that confirms the registration; both replies arrive on the
            // main thread, so a second confirmation reports nothing again.
            private boolean reported;

            @Override
            public void run() {
                //按递增的时间间隔查询两次
                for (int i = 0; i < 2; i++) {
                    try {
                        LogUtils.w("睡眠的时长：" + interval * (i + 1));
                        // The wait grows with each query. With an interval of 5000, the first
                        // query waits 5000 ms and the second a further 10000 ms, so they go out
                        // about 5 s and 15 s after the task starts. An interrupt is only printed,
                        // and the loop still sends the request.
                        Thread.sleep(interval * (i + 1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The loop index is copied into a final local so the anonymous callback can
                    // capture it. It is 0 or 1 and appears only in log lines.
                    final int query = i;
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "1");
                    params.put("uToken", uToken);
                    // The timestamp is in whole seconds, not milliseconds.
                    params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                    // The sign is computed over type, uToken and time before the sign entry itself
                    // is added.
                    String sign = JsonUtils.reqDataMD5(params);
                    params.put("sign", sign);
                    String url = YQFMSDK.getInstance().getURL(YQFMConstants.KEY_ADV_URL);
                    LogUtils.w("第" + query + " 次查询", "params:" + params.keySet(), "url:" + url);
                    RequestParams requestParams = new RequestParams(params, url);

                    RequestTask requestTask = new RequestTask(YQFMSDK.getInstance().getContext(), false, new ReqResult() {
                        @Override
                        public void requestResult(String result) {
                            LogUtils.w("第" + query + " 次查询", "result:" + result);
                            // A null or empty reply is ignored, and so is a reply whose code is
                            // missing or not 0.
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    //对json进行解析
                                    if (jsonObject.has("code")) {
                                        int code = jsonObject.getInt("code");
                                        if (code == 0) {
                                            // If data is missing, getJSONObject throws a
                                            // JSONException, which is caught below and printed.
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            if (data.has("status")) {
                                                int status = data.getInt("status");
                                                switch (status) {
                                                    // Register, login and createRole are reported once,
                                                    // on the first reply with status 1.
                                                    case 1:
                                                        if (reported) {
                                                            break;
                                                        }
                                                        reported = true;
                                                        if (YQFMAnalytics.getInstance().isSupport("register")) {
                                                            YQFMAnalytics.getInstance().register(uid + "");
                                                        }
                                                        if (YQFMAnalytics.getInstance().isSupport("login")) {
                                                            YQFMAnalytics.getInstance().login(uid + "");
                                                        }
                                                        if (YQFMAnalytics.getInstance().isSupport("createRole")) {
                                                            YQFMAnalytics.getInstance().createRole("");
                                                        }
                                                        // shutdown lets the current task finish; the next
                                                        // registration gets a new executor.
                                                        if (mExecutorService != null) {
                                                            mExecutorService.shutdown();
                                                        }
                                                        break;
                                                    default:
                                                        LogUtils.w("status 不为1，不做任何处理");
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is printed and dropped. It does not stop
                                    // the other query.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // The request runs on AsyncTask's pool, so the loop does not wait for the
                    // reply. The second query can be sent before the first reply arrives.
                    requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
                }
            }
        };
    }

}
