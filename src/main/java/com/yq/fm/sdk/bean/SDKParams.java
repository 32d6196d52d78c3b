package com.yq.fm.sdk.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 开发者配置参数（assets 下 yqfm_developer_config.properties 的键值）
 */
public class SDKParams {

    private Map<String, String> configs;

    public SDKParams(Properties properties) {
        // Values are copied at construction, so later changes to the Properties are not seen.
        configs = new HashMap<>();
        if (properties != null) {
            // stringPropertyNames also includes the Properties defaults and skips any key or value
            // that is not a String.
            for (String key : properties.stringPropertyNames()) {
                configs.put(key, properties.getProperty(key));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    /**
     * Returns null for a key that is not present.
     */
    public String getString(String key) {
        return configs.get(key);
    }

    /**
     * A missing key or a value that is not a whole number throws NumberFormatException.
     */
    public int getInt(String key) {
        return Integer.parseInt(configs.get(key).trim());
    }

    @Override
    public String toString() {
        return "SDKParams" + configs;
    }
}
