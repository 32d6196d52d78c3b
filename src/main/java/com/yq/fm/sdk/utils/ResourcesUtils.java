/*
 * Looks up generated resource ids by name and type through Resources.getIdentifier in the app's
 * own package. Most helpers use the application from SDKUtils.getApp; getId and getStringId take
 * an explicit Context instead. getIdentifier returns 0 when no resource matches, so callers should
 * treat 0 as not found.
 */
package com.yq.fm.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 相关工具类： R资源工具类
 * Package：com.yq.fm.sdk.utils
 */
public class  ResourcesUtils {


    public static int stringId(String idString) {
        return getResourcesIdByName(idString, "string");
    }

    public static int viewId(String idString) {
        return getResourcesIdByName(idString, "id");
    }

    public static int animId(String idString) {
        return getResourcesIdByName(idString, "anim");
    }

    public static int drawableId(String idString) {
        return getResourcesIdByName(idString, "drawable");
    }

    public static int getId(Context context, String idString) {
        return context.getResources().getIdentifier(idString, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String idString) {
        return context.getResources().getIdentifier(idString, "string", context.getPackageName());
    }
    public static int layoutId(String idString) {
        return getResourcesIdByName(idString,"layout");
    }

    public static int styleId(String idString) {
        return getResourcesIdByName(idString,"style");
    }

    /**
     * Lookup by name goes through reflection and is slower than an R constant, so ids used in hot
     * paths should be cached.
     */
    private static int getResourcesIdByName(String resourcesName, String resourcesType) {
        Resources resources = SDKUtils.getApp().getResources();
        return resources.getIdentifier(resourcesName, resourcesType, SDKUtils.getApp().getPackageName());
    }

}
