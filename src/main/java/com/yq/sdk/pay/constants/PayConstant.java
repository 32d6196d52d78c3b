/*
 * Holds the pay server base address, a withdraw endpoint path and an activity list with no
 * entries.
 */
package com.yq.sdk.pay.constants;

public class PayConstant {

    public static final String URL_PAY_BASE = "https://pc.test.example/";
    public static final String URL_WITHDRAW = "Cash/cashOut";

    public static final String[] ACTIVITIES = new String[]{
    };

}
