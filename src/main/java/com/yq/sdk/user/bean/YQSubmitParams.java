/*
 * A serializable parameter bag made of a string-keyed HashMap plus a function name. put and putAll
 * return this so calls can chain. get falls back to a default when a key is missing or maps to
 * null. The copy constructor copies the entries shallowly and also copies the function.
 */
package com.yq.sdk.user.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YQSubmitParams implements Serializable {

    private String function;

    public String getSdkFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public YQSubmitParams() {
        this.function = "";
    }

    public YQSubmitParams(String function) {
        this.function = function;
    }

    /**
     * Unlike the no-argument constructor, this one leaves function null instead of "".
     */
    public YQSubmitParams(String key, Object value) {
        this.mContainer.put(key, value);
    }

    public boolean isEmpty() {
        return mContainer.isEmpty();
    }

    /**
     * A null source gives an empty bag with function null; values are shared with the source, not
     * cloned.
     */
    public YQSubmitParams(YQSubmitParams sdkParams) {
        if (sdkParams != null && !sdkParams.isEmpty()) {
            this.mContainer.putAll(sdkParams.mContainer);
        }
        if (sdkParams != null) {
            this.function = sdkParams.function;
        }
    }

    /**
     * The field initializer runs before any constructor body, which is why the constructors above
     * can use the map.
     */
    public Map<String, Object> mContainer = new HashMap<>();

    public boolean contains(String key) {
        return mContainer.containsKey(key);
    }

    public YQSubmitParams put(String key, Object value) {
        this.mContainer.put(key, value);
        return this;
    }

    public YQSubmitParams putAll(Map<String, Object> params) {
        this.mContainer.putAll(params);
        return this;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        return this.mContainer != null ? this.mContainer.entrySet().iterator() : null;
    }

    /**
     * Unchecked cast: a stored value of another type throws ClassCastException at the caller. For
     * example, get("k", 0) returns 0 when "k" is absent or maps to null.
     */
    public <T> T get(String key, T defVal) {
        Object value = this.mContainer.get(key);
        return (T) (null != value ? value : defVal);
    }

    @Override
    public String toString() {
        return mContainer.toString();
    }

    /**
     * Null-safe form: a null params object returns defVal.
     */
    public static <T> T get(YQSubmitParams params, String key, T defVal) {
        return params != null ? params.get(key, defVal) : defVal;
    }

    public void remove(String key) {
        mContainer.remove(key);
    }
}
