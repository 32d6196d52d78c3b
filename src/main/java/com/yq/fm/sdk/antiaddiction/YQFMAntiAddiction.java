/*
 * Counts a signed-in user's play time in one-second ticks and reports it to the anti-addiction
 * server each time the count reaches the report interval, then acts on the server's verdict.
 * initAntiAddiction starts the count through the main-thread handler. startTimer loads the user's
 * saved count and schedules a TimerTask, which saves the count every 30 ticks and calls
 * reportAntiAddictionStatus at the interval. The server's answer restarts counting, stops it for
 * this user, or shows an exit or real-name dialog, whose outcome comes back through
 * onActivityResult or a channel callback. Lifecycle callbacks save and stop the count on onStop
 * and restart it on onResume, and the shared AntiAddictionState, compared by ordinal, decides
 * whether a restart may happen.
 */
package com.yq.fm.sdk.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yq.fm.sdk.PluginFactory;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.adapter.ActivityCallbackAdapter;
import com.yq.fm.sdk.bean.AntiAddictionBean;
import com.yq.fm.sdk.bean.YQFMResponse;
import com.yq.fm.sdk.constant.YQFMCode;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.inter.IEventStringCallBack;
import com.yq.fm.sdk.plugin.YQFMIdentify;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.HttpParamsUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;
import com.yq.fm.sdk.utils.ReqResult;
import com.yq.fm.sdk.utils.RequestParams;
import com.yq.fm.sdk.utils.RequestTask;
import com.yq.fm.sdk.view.CommonDialog;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能： 游戏防沉迷，判断是够下单触发防沉迷，直接触发防沉迷，需要上报防沉迷
 */
public class YQFMAntiAddiction {
    /**
     * Read and written from the main thread, the timer thread and the request callback; the
     * ordinal comparisons in stopTimer, startTimer and onResume depend on the enum's declaration
     * order.
     */
    protected AntiAddictionState state = AntiAddictionState.StateDefault;

    private static final int FLAG_RESTART_TIMER = 10001; //重新开始定时器
    private static final int FLAG_EXIT_GAME = 10002; //退出游戏
    private static final int FLAG_REAL_NAME_OR_EXIT_GAME = 10003; //需要实名认证或者退出游戏

    /**
     * Compared with the outer response code; the next three constants are compared with the code
     * inside AntiAddictionBean instead.
     */
    private static final int REQUEST_SUCCESS = 0;
    private static final int REAL_NAME_BUT_MINOR = 1;
    private static final int REAL_NAME_AND_ADULT = 2;
    private static final int TOURISTS_MODE = 3;
    /**
     * Stored in mTypeIdentify by goToIdentifyAtivity; when the identify page returns without
     * RESULT_OK, the anti-addiction type reopens the real-name-or-exit dialog while any other type
     * restarts counting.
     */
    public static final int TYPE_IDENTIFY_PAY = 1;
    public static final int TYPE_IDENTIFY_ANTIADDICTION = 2;
    /**
     * Request code for the identify activity, matched again in onActivityResult.
     */
    public static final int REQUEST_REAL_NAME = 10004;
    /**
     * Keys inside the JSON string saved per user id in the "UserTime" preferences.
     */
    private static final String SP_KEY_TIMES = "times";
    private static final String SP_KEY_DATE = "date";

    private static YQFMAntiAddiction instance;

    private int mTypeIdentify;

    /**
     * Seconds counted since the last reset; incremented on the timer thread and saved or zeroed
     * from the main thread.
     */
    private int mTimes;
    private Timer mTimer;
    private Gson mGson;
    /**
     * Key of the saved count, set only by getCacheTime, so saveTime and deleteTime use whichever
     * user was loaded last.
     */
    private int mUserId;
    /**
     * The interval in seconds used on every restart; onResume only restarts while it is above 0.
     */
    private int mReportTime;
    private String mRealNameOrExitStr;

    /**
     * Both are yyyy-MM-dd strings; mCurrentDate is filled by a background thread and may still be
     * null when counts are loaded or saved.
     */
    private String mCurrentDate;
    private String mLastDate;

    /**
     * Created together with the singleton, so YQFMSDK's application must be available at the first
     * getInstance call.
     */
    private SharedPreferences sharedPreferences = YQFMSDK.getInstance().getApplication()
            .getSharedPreferences("UserTime", android.content.Context.MODE_PRIVATE);

    /**
     * Bound to the main looper so that timer starts and dialogs run on the UI thread whichever
     * thread sends the message.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FLAG_RESTART_TIMER:
                    // Reads mReportTime when the message is handled, so a message queued before a
                    // later initAntiAddiction starts with the newer interval.
                    startTimer(mReportTime);
                    break;
                case FLAG_EXIT_GAME:
                    //弹出退出游戏提示框
                    showAntiAddictionExitGameDialog((String) msg.obj);
                    break;
                case FLAG_REAL_NAME_OR_EXIT_GAME:
                    //需要实名认证或者退出游戏
                    LogUtils.w("需要进行实名认证或退出游戏");
                    // Kept so onActivityResult can reopen the same dialog after the identify page
                    // is cancelled.
                    mRealNameOrExitStr = (String) msg.obj;
                    showAntiAddictionRealNameORExitGameDialog(mRealNameOrExitStr);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers the lifecycle callbacks and starts the date lookup before any counting can begin.
     */
    private YQFMAntiAddiction(){
        setActivityCallBack();
        getCurrentDate();
    } //私有化


    /**
     * 双重校验单例效果
     * @return 实例对象
     */
    public static YQFMAntiAddiction getInstance() {
        if (instance == null) {
            synchronized (YQFMAntiAddiction.class) {
                if (instance == null) {
                    instance = new YQFMAntiAddiction();
                }
            }
        }
        return instance;
    }

    /**
     * Counting starts at once, on the main thread, as it does from onResume. A reportTime of 0 or
     * less keeps the timer from ever starting. A count still running (the user before) is saved
     * and stopped first, so the new start reads this user's count on a new Timer.
     */
    public void initAntiAddiction(int reportTime) {
        stopTimer();
        mReportTime = reportTime;
        // Also clears a StateReport left by an earlier verdict, so onResume and startTimer may run
        // again for the new user.
        state = AntiAddictionState.StateInited;
        if (reportTime > 0) {
            mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
        }
    }

    /**
     * 防沉迷在线时长数据 定时上报防沉迷接口
     * appId        应用id
     * channelId    渠道id
     * uToken       用户token
     * interval     单位：秒 本次统计的游戏在线时长
     * time         当前时间戳（秒）
     * sign         消息签名
     */
    public void reportAntiAddictionStatus(int interval) {
        // StateReport keeps stopTimer from overwriting the state and keeps onResume from
        // restarting the count while the request is pending or a verdict dialog is open.
        state = AntiAddictionState.StateReport;
        Map<String,String> params = new HashMap<>();
        params.put("appId",""+ DevelopInfoUtils.getInstance().getAppID());
        params.put("channelId",""+DevelopInfoUtils.getInstance().getCurrChannel());
        params.put("uToken",""+ YQFMSDK.getInstance().getUToken().getuToken());
        params.put("interval",""+interval);
        params.put("time",String.valueOf(System.currentTimeMillis() / 1000));
        HttpParamsUtils.getSDKVersionParms(params);

        // The sign is computed from the map after getSDKVersionParms has been given it, and is put
        // in last so it is not part of its own input.
        String sign = JsonUtils.reqDataMD5(params);
        params.put("sign",sign);

        final String url = YQFMSDK.getInstance().getURL(YQFMConstants.KEY_ANTIADDICTION_URL);

        LogUtils.w("reportAntiAddictionStatus -> requestResult",url,params);
        RequestParams reqParams = new RequestParams(params,url);
        RequestTask requestTask = new RequestTask(new ReqResult() {
            @Override
            public void requestResult(String result) {
                LogUtils.w("reportAntiAddictionStatus -> requestResult",result);
                // Cancels the timer and zeroes mTimes before any branch, so the next startTimer
                // finds mTimer null, creates a new Timer and reloads the saved count.
                resetTimerTask();
                if(TextUtils.isEmpty(result)){
                    LogUtils.e("reportAntiAddictionStatus -> requestResult","result is null,重新开始倒计时");
                    //走主线程 容错机制，返回值为空则默认继续倒计时
                    state = AntiAddictionState.StateInited;
                    mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
                }else{
                    if(mGson == null){
                        mGson = new Gson();
                    }
                    // The TypeToken keeps the generic argument, so Gson fills an AntiAddictionBean
                    // inside the response rather than a plain map.
                    Type type = new TypeToken<YQFMResponse<AntiAddictionBean>>(){}.getType();
                    YQFMResponse<AntiAddictionBean> yqfmResponse = null;
                    try {
                        yqfmResponse = mGson.fromJson(result,type);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // A body that is not JSON, a success without data, or a non-success code is
                    // logged, and counting restarts as it does for an empty response.
                    if(yqfmResponse != null && yqfmResponse.getCode() == REQUEST_SUCCESS && yqfmResponse.getData() != null){
                       AntiAddictionBean antiAddictionBean = yqfmResponse.getData();
                        switch (antiAddictionBean.getCode()){
                            // Code 0 leaves the switch and reaches the restart below, as does any
                            // code not listed.
                            case 0:
                                Log.w("yqfm sdk ==> ","reportAntiAddictionStatus -> requestResult -> 重新开始定时器");
                                break;
                            case REAL_NAME_BUT_MINOR:
                                LogUtils.w("reportAntiAddictionStatus -> requestResult","当前用户是已实名制但未成年,且已触发防沉迷，客户端进行提示并做下线处理");
                                // The state stays StateReport after this return, so onResume
                                // cannot restart counting under the exit dialog.
                                Message msg = new Message();
                                msg.what = FLAG_EXIT_GAME;
                                msg.obj = antiAddictionBean.getMsg();
                                mMainHandler.sendMessage(msg);
                                return;
                            case REAL_NAME_AND_ADULT:
                                LogUtils.w("reportAntiAddictionStatus -> requestResult","当前用户是已实名制且成年,客户端可以去掉定时上报时长功能");
                                // deleteTime removes the stored count and stops the Timer.
                                // Counting is not restarted for this user: the state stays
                                // StateReport, so neither onResume nor stopTimer changes it.
                                deleteTime();
                                return;
                            case TOURISTS_MODE:
                                //需要实名认证或退出游戏 切换到主线程
                                Message realNameMsg = new Message();
                                realNameMsg.what = FLAG_REAL_NAME_OR_EXIT_GAME;
                                realNameMsg.obj = antiAddictionBean.getMsg();
                                mMainHandler.sendMessage(realNameMsg);
                                return;
                            default:
                                break;
                        }
                        //走主线程 继续倒计时
                        state = AntiAddictionState.StateInited;
                        mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
                    }else{
                        LogUtils.e(url,result);
                        state = AntiAddictionState.StateInited;
                        mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
                    }
                }

            }
        });
        // Runs on AsyncTask's parallel pool rather than the default serial executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,reqParams);
    }

    /**
     * 游戏消耗储存数据，同时记录时间，下次进入在添加
     */
    public synchronized void stopTimer() {
        // Holds the instance lock that the TimerTask also takes, so a tick cannot run between
        // saving and clearing the count.
        Log.w("yqfm sdk ==> ","暂停防沉迷定时器");
        // Any state below StateReport becomes StateTimerStop; StateReport is kept so a pending
        // report or its dialog is not undone by a later onResume.
        if(state.ordinal()<AntiAddictionState.StateReport.ordinal()){
            state = AntiAddictionState.StateTimerStop;
        }
        // Must come before resetTimerTask, which zeroes mTimes; since saveTime skips a zero count,
        // this order decides whether the progress is kept.
        saveTime();
        resetTimerTask();
    }


    /**
     * 跳转到姓名和身份证填写页面
     */
    public void goToIdentifyAtivity(int type) {
        LogUtils.w("使用YQFM sdk的防沉迷");
        mTypeIdentify = type;
        //暂停定时器
        stopTimer();
        YQFMSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = YQFMSDK.getInstance().getContext();
                Intent intent = new Intent(activity,YQFMAntiAddictionActivity.class);
                intent.putExtra("url", YQFMSDK.getInstance().getURL(YQFMConstants.KEY_READNAME_URL));
                intent.putExtra(YQFMAntiAddictionActivity.INTENT_KEY_FCMTYPE,YQFMAntiAddictionActivity.TYPE_REAL_NAME);
                // The result arrives in the onActivityResult registered in setActivityCallBack,
                // matched by REQUEST_REAL_NAME.
                activity.startActivityForResult(intent,REQUEST_REAL_NAME);
            }
        });

    }

    /**
     * 开始计时 定时器
     */
    private void startTimer(int reportTime) {
        // Only StateDefault, StateInited and StateTimerStop pass this check, so repeated restart
        // messages do not schedule a second task on a running timer.
        if(state.ordinal()>=AntiAddictionState.StateTimerRunning.ordinal()){
            Log.w("yqfm sdk ==> ","防沉迷正在进行");
            return;
        }
        // A null mTimer means the count was reset or never started, so only then is the user's
        // saved count loaded; an existing Timer keeps the in-memory mTimes.
        if (mTimer == null) {
            mTimer = new Timer();
            getCacheTime();
        }

        // Drops a saved count that already reached the interval. Example: with reportTime 300 the
        // last tick saves 300 before reporting; after the reply resets the timer, getCacheTime
        // reads 300 back and this sets it to 0, so the next report comes a full 300 seconds later.
        if(mTimes >= reportTime){
            mTimes = 0;
        }
        //每秒计数一次，累计到上报时长后发送上报防沉迷接口
        mReportTime = reportTime == 0?60*5:reportTime;
        // Saving every 30 ticks means that if the process ends without onStop, less than 30
        // counted seconds are lost.
        final int savePoint = 30;
        TimerTask timerTask = createTimerTask(mTimer,savePoint,reportTime);
        // The state is set before scheduling: the first tick runs at once on the timer's thread
        // and may already move it on to StateReport.
        state = AntiAddictionState.StateTimerRunning;
        try {
        /*
        Timer已被取消时会抛出 java.lang.IllegalStateException: Timer was canceled，
        若出现异常，重新创建Timer
         */
            mTimer.schedule(timerTask, 0, 1000);
        }catch (Exception e){
            e.printStackTrace();
            // The replacement Timer is not followed by getCacheTime, so the in-memory mTimes
            // carries over.
            mTimer = null;
            mTimer = new Timer();
            mTimer.schedule(timerTask,0,1000);
        }
    }

    /**
     * The task captures the Timer it is given, so the cancel at the interval stops the Timer that
     * runs this task even if mTimer is replaced later.
     */
    private TimerTask createTimerTask(final Timer timer, final int savePoint, final int reportTime) {
        return new TimerTask() {
            @Override
            public void run() {
                // stopTimer saves and clears the count on the main thread under the same lock.
                synchronized (YQFMAntiAddiction.this) {
                    // Example with reportTime 90: the count is saved at 30, 60 and 90, and at 90
                    // the timer is also cancelled and interval 90 is reported.
                    mTimes++;
                    Log.w("yqfm sdk ==> ","YQFMAntiAddiction 数据统计:"+mTimes);
                    if(mTimes % savePoint == 0){
                        //每隔savePoint秒保存一次时长数据
                        saveTime();
                    }

                    if(mTimes == reportTime){//累计到上报时长后 发送一次上报防沉迷请求
                        // Cancelling stops further ticks, so mTimes stays at reportTime until the
                        // reply's resetTimerTask; startTimer's reset of counts at or above
                        // reportTime lets the count reach this equality from below.
                        timer.cancel();
                        reportAntiAddictionStatus(mTimes);
                    }
                }
            }
        };
    }


    /**
     * 获取缓存中的时间数据，以userId为键
     */
    private void getCacheTime() {
        // Without a token, mUserId and mTimes keep their current values, so counting continues
        // under the previous key.
        if(YQFMSDK.getInstance().getUToken() == null){
            LogUtils.w("当前 token 为空");
            return;
        }
        mUserId = YQFMSDK.getInstance().getUToken().getUid();
        // One JSON string per user id, holding the count as a string and the date it was saved on.
        String dateData = sharedPreferences.getString(""+mUserId,null);

        LogUtils.w("getCacheTime","mUserId:"+mUserId,"time data:"+dateData);
        if(TextUtils.isEmpty(dateData)){
            mTimes = 0;
            mLastDate = null;
        }else{
            try {
                JSONObject dateJson = new JSONObject(dateData);
                // A missing date key reads as an empty string, which the day check below treats as
                // an earlier day.
                mTimes = dateJson.has(SP_KEY_TIMES) ? Integer.valueOf(dateJson.getString(SP_KEY_TIMES)): 0;
                mLastDate = dateJson.has(SP_KEY_DATE) ? dateJson.getString(SP_KEY_DATE): "";
            } catch (JSONException e) {
                e.printStackTrace();
                mTimes = 0;
                mLastDate = null;
            }
        }
        //保存的日期早于当前日期时跨天归零
        if(mLastDate != null && mCurrentDate != null && mCurrentDate.compareTo(mLastDate)>0){
            mTimes = 0;
        }
    }

    /**
     * 判定已经实名认证并成年，不需要在进行 定时上报防沉迷
     */
    private void deleteTime(){
        // Removing the entry makes the next load for this user start at 0; resetTimerTask then
        // cancels the Timer without scheduling a new one.
        if(sharedPreferences.contains(""+mUserId)){
            sharedPreferences.edit().remove(""+mUserId).commit();
            LogUtils.w("mUserid:"+mUserId,"has data ? "+sharedPreferences.contains(""+mUserId));
        }
        resetTimerTask();
    }


    /**
     * 获得生命周期回调
     */
    private void setActivityCallBack() {
        LogUtils.w(YQFMAntiAddiction.class.getSimpleName(),"setActivityCallBack -> onResume，onStop,onActivityResult");
        // Registered once, from the private constructor; the adapter receives the host activity's
        // lifecycle events through YQFMSDK.
        YQFMSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onResume() {
                LogUtils.w("yqfm sdk ==> ","YQFMAntiAddiction -> ActivityCallBack -> onResume");
                //保证mTimer对象不会被误初始化
                if(state.ordinal()>=AntiAddictionState.StateInited.ordinal() && mReportTime>0){
                    Log.w("yqfm sdk ==> ","onResume -> startTimer,state:" + state);
                    if(state.ordinal()<AntiAddictionState.StateReport.ordinal()){
                        mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
                    }
                }
                super.onResume();
            }

            @Override
            public void onStop() {
                LogUtils.w("yqfm sdk ==> ","YQFMAntiAddiction -> ActivityCallBack -> onStop");
                // Saves the count when the activity stops, via stopTimer.
                stopTimer();

                super.onStop();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(REQUEST_REAL_NAME == requestCode){
                    LogUtils.w(requestCode,resultCode,data);
                    // A RESULT_OK without an Intent is treated like a minor and restarts counting
                    // below.
                    if(Activity.RESULT_OK == resultCode){//实名搞定，需要关闭暂停窗口
                        if(data!=null) {
                            boolean isAdult = data.getBooleanExtra("isAdult", false);
                            //将实名结果传递给渠道
                            JSONObject identifyInfo = new JSONObject();
                            try {
                                identifyInfo.put("isRealName", true);
                                identifyInfo.put("isAdult", isAdult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LogUtils.w("YQFMIdentify -> noticeChannelIdentifyInfo",identifyInfo.toString());
                            // The channel is told the real-name result whether the user is an
                            // adult or not.
                            YQFMIdentify.getInstance().noticeChannelIdentifyInfo(identifyInfo.toString());

                            if (isAdult) {
                                LogUtils.w("实名认证成功,是成年");
                                // Returns without restarting; whether onResume restarts later
                                // depends on the state stopTimer left: StateReport blocks it,
                                // StateTimerStop does not.
                                return;
                            }
                        }

                        LogUtils.w("实名认证成功,是未成年，重新启动倒计时");
                        state = AntiAddictionState.StateInited;
                        mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
                    }else{
                        YQFMSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A report verdict reopens its dialog with the saved text, so the
                                // user can only exit or try again; a pay-triggered check just
                                // resumes counting.
                                if(mTypeIdentify == TYPE_IDENTIFY_ANTIADDICTION){
                                    showAntiAddictionRealNameORExitGameDialog(mRealNameOrExitStr);
                                }else{
                                    Log.w("yqfm sdk ==> ","onActivityResult-> 由下单触发的实名认证，用户没有实名，需要重启定时器");
                                    state = AntiAddictionState.StateInited;
                                    mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 获取系统时间
     */
    private void getCurrentDate()
    {
        // The lookup runs on its own thread, so mCurrentDate may still be null while getCacheTime
        // and saveTime run.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String webUrl = "http://www.baidu.com";//从网络响应中获取日期
                try
                {
                    //优先使用实名信息返回的日期来判断是否跨天，没有时才从网络获取
                    mCurrentDate = YQFMSDK.getInstance().getIdentifyInfo().getDateString();
                    if(mCurrentDate == null || TextUtils.isEmpty(mCurrentDate)){
                        URL url = new URL(webUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.connect();
                        // getDate returns the HTTP Date header in milliseconds, or 0 when the
                        // header is absent; the format below uses the device's default time zone.
                        long serverTime = connection.getDate(); //取得响应头中的日期
                        connection.disconnect();
                        Date date = new Date(serverTime);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        mCurrentDate = sdf.format(date);
                    }

                    LogUtils.d("mCurrentDate -> 日期："+mCurrentDate,"lastDate -> 日期："+mLastDate);
                    // Repeats the day check of getCacheTime for a date that arrives after the
                    // count was loaded; a null mLastDate, meaning no saved entry was read, also
                    // zeroes the count. On an exception mCurrentDate may stay null, and saved
                    // counts are then kept regardless of their date.
                    if(mLastDate == null || mCurrentDate.compareTo(mLastDate)>0){//跨天归零
                        mTimes = 0;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 退出游戏提示框
     */
    private void showAntiAddictionExitGameDialog(String content) {

        CommonDialog commonDialog = new CommonDialog(YQFMSDK.getInstance().getContext());
        commonDialog.setTitleText("游戏防沉迷提示");
        commonDialog.setContentText(content);
        // Not cancelable, so the only way out is the button, which exits the game.
        commonDialog.setCancelable(false);
        commonDialog.setConfirmText("退出游戏");
        commonDialog.setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {

                dialog.dismissWithAnimation();
                // Leaves StateReport behind before exiting, so a later onResume or restart message
                // is no longer blocked.
                state = AntiAddictionState.StateInited;
                YQFMSDK.getInstance().onExitResult();
            }
        });
        commonDialog.show();
    }


    /**
     * 退出游戏或去实名提示框
     */
    public void showAntiAddictionRealNameORExitGameDialog(String content) {

        CommonDialog commonDialog = new CommonDialog(YQFMSDK.getInstance().getContext());
        commonDialog.setTitleText("游戏防沉迷提示");
        commonDialog.setContentText(content);
        // Both buttons dismiss the dialog; back-press cannot close it, so the user must choose
        // exit or real-name.
        commonDialog.setCancelable(false);
        commonDialog.setCancelText("退出游戏");
        commonDialog.setCancelClickListener(new CommonDialog.OnMessageTipClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {

                dialog.dismissWithAnimation();
                state = AntiAddictionState.StateInited;
                YQFMSDK.getInstance().onExitResult();
            }
        });
        commonDialog.setConfirmText("实名认证");
        commonDialog.setConfirmClickListener(new CommonDialog.OnMessageTipClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {

                dialog.dismissWithAnimation();
                //判断下渠道是否有防沉迷的接口，支持了调用渠道的
                if(PluginFactory.getInstance().isSupportPlugin(YQFMConstants.PLUGIN_TYPE_IDENTIFY) && YQFMIdentify.getInstance().isSupport("realNameAuthentication")){
                    LogUtils.w("使用渠道sdk的防沉迷");
                    YQFMIdentify.getInstance().realNameAuthentication(new IEventStringCallBack() {
                        @Override
                        public void onResult(int code, String msg) {
                            LogUtils.w("实名认证结果：","code:"+code,"msg:"+msg);
                            switch (code){
                                // An adult result leaves counting stopped.
                                case YQFMCode.CODE_IDENTIFY_SUCCESS_ADULT:
                                    Log.w("yqfm sdk ==> ","渠道实名认证成功，当前是成年人，继续游戏");
                                    break;
                                case YQFMCode.CODE_IDENTIFY_SUCCESS_NONAGE:
                                    Log.w("yqfm sdk ==> ","渠道实名认证成功，当前是未成年人，继续游戏，重新启动倒计时");
                                    // Resetting to StateInited is required because startTimer
                                    // rejects StateReport, which a report verdict left in place.
                                    state = AntiAddictionState.StateInited;
                                    mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
                                    break;
                                case YQFMCode.CODE_IDENTIFY_FAIL_AND_RESUME_GAME:
                                    Log.w("yqfm sdk ==> ","渠道实名认证失败，继续游戏，重新启动倒计时");
                                    state = AntiAddictionState.StateInited;
                                    mMainHandler.sendEmptyMessage(FLAG_RESTART_TIMER);
                                    break;
                                case YQFMCode.CODE_IDENTIFY_FAIL_AND_EXIT_GAME:
                                    Log.w("yqfm sdk ==> ","渠道实名认证失败，需要退出游戏");
                                    // Shown with empty content text; confirming it exits the game.
                                    showAntiAddictionExitGameDialog("");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }else{
                    /**
                     * 跳转实名认证
                     */
                    goToIdentifyAtivity(TYPE_IDENTIFY_ANTIADDICTION);
                }
            }
        });
        commonDialog.show();

    }

    /**
     * 重置防沉迷定时器
     */
    private void resetTimerTask() {
        // Zeroing makes a later saveTime do nothing until the next tick; the next startTimer sees
        // mTimer null and reloads the saved count.
        mTimes = 0;
        if(mTimer != null){
            mTimer.cancel();
        }
        // A cancelled Timer cannot schedule again, so it is dropped and startTimer creates a new
        // one.
        mTimer = null;
    }


    /**
     * 保存时间
     */
    private void saveTime() {
        // Keeps a zero count from overwriting the saved value, so a stopTimer after a reset does
        // not wipe the stored progress.
        if(mTimes == 0){//计时为0时不保存
            LogUtils.w("saveTime","times == 0, 不保存");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(SP_KEY_TIMES,""+mTimes);
            // When mCurrentDate is still null, org.json leaves the date key out, and getCacheTime
            // then reads the date as an empty string.
            jsonObject.put(SP_KEY_DATE,mCurrentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dateStr = jsonObject.toString();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keyed by the mUserId last set in getCacheTime; commit writes synchronously on the
        // calling thread, which is the timer thread for the 30-tick saves.
        editor.putString(""+mUserId,dateStr);
        editor.commit();
        LogUtils.w("saveTime success","userId:"+mUserId,"dataStr:"+dateStr);
    }

    /**
     * Declaration order matters: code compares ordinals, treating StateTimerRunning and above as
     * busy and StateInited and above as initialized.
     */
    public enum AntiAddictionState {
        StateDefault,
        StateInited,
        StateTimerStop,
        StateTimerRunning,
        StateReport,
    }
}
