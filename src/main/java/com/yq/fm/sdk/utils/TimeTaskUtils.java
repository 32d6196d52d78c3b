/*
 * Runs one TimerTask once, after a fixed delay in milliseconds, on its own Timer thread, and can
 * cancel both the timer and the task.
 */
package com.yq.fm.sdk.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 相关工具类： 时间时长任务工具类： 执行某个时长，才执行任务
 * Package：com.yq.fm.sdk.utils
 */

public class TimeTaskUtils {

    private long time;
    private TimerTask timerTask;
    private Timer timer;

    /**
     *
     * @param time 延迟时长(毫秒为单位)
     * @param task 需执行的任务
     */
    public TimeTaskUtils(long time, TimerTask task) {
        this.time = time;
        this.timerTask = task;

        if (timer == null)
            timer = new Timer();

    }

    /*
     * 开启任务
     */
    public void startTask() {
        LogUtils.d("start oaid task");
        // Call at most once: java.util.Timer rejects a task that is already scheduled, and any
        // schedule made after stopTask has cancelled the timer.
        timer.schedule(timerTask, time);
    }

    /*
     * 停止任务,并且释放任务
     */
    public void stopTask() {
        LogUtils.d("stop oaid task");
        if (timer != null) {
            timer.cancel();

            if (timerTask != null)
                timerTask.cancel();
        }
    }
}
