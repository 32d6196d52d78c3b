// Stand-in for com.bytedance.applog.GameReportHelper of the AppLog analytics SDK (not served by
// any registry): game events, kept in order by AppLog.
package com.bytedance.applog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds each game event's parameters in a fixed key order and passes them to AppLog.onEvent,
 * which drops them before AppLog.init.
 */
public class GameReportHelper {
    public static final String REGISTER = "register";
    public static final String PURCHASE = "purchase";

    public static void onEventRegister(String method, boolean isSuccess) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("method", method);
        params.put("is_success", isSuccess);
        AppLog.onEvent(REGISTER, params);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("content_type", contentType);
        params.put("content_name", contentName);
        params.put("content_id", contentId);
        params.put("content_num", contentNumber);
        params.put("payment_channel", paymentChannel);
        params.put("currency", currency);
        params.put("is_success", isSuccess);
        params.put("currency_amount", currencyAmount);
        AppLog.onEvent(PURCHASE, params);
    }
}
