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

    public static int getId(Context mContext, String idString) {
        return mContext.getResources().getIdentifier(idString, "id", mContext.getPackageName());
    }

    public static int getStringId(Context mContext, String idString) {
        return mContext.getResources().getIdentifier(idString, "string", mContext.getPackageName());
    }
    public static int layoutId(String idString) {
        return getResourcesIdByName(idString,"layout");
    }

    public static int styleId(String idString) {
        return getResourcesIdByName(idString,"style");
    }

    private static int getResourcesIdByName(String resourcesName, String ResourcesType) {
        Resources resources = SDKUtils.getApp().getResources();
        int id = resources.getIdentifier(resourcesName, ResourcesType, SDKUtils.getApp().getPackageName());
        return id;
    }

}
