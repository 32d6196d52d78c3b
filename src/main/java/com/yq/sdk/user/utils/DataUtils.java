/*
 * Reads one AndroidManifest meta-data value through SDKDataUtils and returns it as text.
 */
package com.yq.sdk.user.utils;

import android.os.Bundle;

import com.yq.sdk.common.utils.SDKDataUtils;
import com.yq.sdk.common.utils.SDKUtils;

public class DataUtils {

    /**
     * 获取AndroidManifest.xml中meta-data的值，没有配置时返回null
     */
    public static String getDataByMetaKey(String key) {
        Bundle bundle = SDKDataUtils.getMetaData(SDKUtils.getApp());
        Object value = bundle.get(key);
        // Any value type comes back through toString, so an integer meta-data value of 100 is
        // returned as "100".
        return value != null ? value.toString() : null;
    }
}
