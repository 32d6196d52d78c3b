/*
 * Shows toasts on the main thread from any calling thread and drops an identical message that
 * repeats while the previous toast would still be on screen. Both text methods post a Runnable to
 * a Handler on the main looper; inside it they compare msg with the last message and with the time
 * of the last shown toast, both kept in static fields shared by the short and long variants. The
 * resource-id overloads resolve the string and delegate to the text methods, and every method does
 * nothing when SDKUtils.getApp() returns null.
 */
package com.yq.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Time of the last toast actually shown; read and written only inside posted Runnables, so
     * only on the main thread.
     */
    private static long time = 0;
    /**
     * Last message requested, updated even when its toast was suppressed.
     */
    private static String oldMsg;
    /**
     * 主线程执行
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * 展示短Toast，采用异步显示，防止重复提示
     */
    public static void showShortToast(final String msg) {
        if(SDKUtils.getApp() != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A repeated message is shown again only more than 2 s (a short toast's display
                    // time) after the last toast; a null msg throws here on the main thread.
                    if (!msg.equals(oldMsg)) {
                        Toast.makeText(SDKUtils.getApp(), msg,
                                Toast.LENGTH_SHORT).show();
                        time = System.currentTimeMillis();
                    } else {
                        // Elapsed time counts from the last shown toast: "A" at 0 s is shown,
                        // again at 1.5 s is skipped, again at 2.5 s is shown. Because the fields
                        // are shared, a short "A" within 2 s of a long "A" is also skipped.
                        if (System.currentTimeMillis() - time > 2000) {
                            Toast.makeText(SDKUtils.getApp(), msg,
                                    Toast.LENGTH_SHORT).show();
                            time = System.currentTimeMillis();
                        }
                    }
                    oldMsg = msg;
                }
            });
        }
    }

    /**
     * 展示长Toast，采用异步显示，防止重复提示
     */
    public static void showLongToast(final String msg) {
        if(SDKUtils.getApp() != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!msg.equals(oldMsg)) {
                        Toast.makeText(SDKUtils.getApp(), msg, Toast.LENGTH_LONG)
                                .show();
                        time = System.currentTimeMillis();
                    } else {
                        // The long variant needs more than 3.5 s (a long toast's display time) to
                        // have passed before repeating the same text.
                        if (System.currentTimeMillis() - time > 3500) {
                            Toast.makeText(SDKUtils.getApp(), msg,
                                    Toast.LENGTH_LONG).show();
                            time = System.currentTimeMillis();
                        }
                    }
                    oldMsg = msg;
                }

            });
        }
    }

    /**
     * 展示短Toast，采用异步显示，防止重复提示
     */
    public static void showShortToast(final int resId) {
        if(SDKUtils.getApp() != null){
            // getString runs on the calling thread and throws Resources.NotFoundException for an
            // unknown id; only the display step is posted.
            String text = SDKUtils.getApp().getResources().getString(resId);
            ToastUtils.showShortToast(text);

        }
    }

    /**
     * 展示长Toast，采用异步显示，防止重复提示
     */
    public static void showLongToast(final int resId) {
        if(SDKUtils.getApp() != null){
            String text = SDKUtils.getApp().getResources().getString(resId);
            ToastUtils.showLongToast(text);
        }
    }

}
