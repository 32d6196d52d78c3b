/*
 * Tests whether an object array holds an element equal to a target, using equals, and returns
 * false for a null or empty array.
 */
package com.yq.fm.sdk.utils;

/**
 * 相关工具类： 数组相关工具类
 * Package：com.yq.fm.sdk.utils
 */

public class Arrays {

    /**
     * 判断数组是否包含某个元素
     * @param arr
     * @param targetValue
     * @return
     */
    public static boolean contain(Object[] arr, Object targetValue) {
        if (arr == null || arr.length == 0){
            return false;
        }
        for(Object element: arr){
            if(element.equals(targetValue)){
                return true;
            }
        }
        return false;
    }

}
