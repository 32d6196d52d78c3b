/*
 * Builds a phone-info directory path under one of three roots (the external storage root, the
 * app's external files area or internal files) and creates the directories if absent. Each method
 * returns the absolute path on success. On failure it returns null: when external storage is not
 * mounted, for the two external roots, or when the directories cannot be created.
 */
package com.yq.fm.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 相关工具类： YQFM文件路径工具类
 * Package：com.yq.fm.sdk.utils
 */
public class PathUtils {

    /**
     * The folder name is upper-cased at class load; the full path is root, then this folder, then
     * PHONE_INFO.
     */
    private static final String FILE_NAME = "yqfm".toUpperCase();
    private static final String PHONE_INFO_NAME = "PHONE_INFO";

    /*
     * 目录：手机信息文件的目录
     */
    public String getPhoneInfoPathInSDCardRootDir() {

        String phoneInfoPath = null;

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        phoneInfoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FILE_NAME
                + File.separator + PHONE_INFO_NAME;
        if ( !createDirs(phoneInfoPath) ) {
            return null;
        }

        return phoneInfoPath;
    }

    /**
     * 目录：手机信息文件的目录
     * @param context
     * @return
     */
    public String getPhoneInfoPathInSDCardAppSpace(Context context) {

        String phoneInfoPath = null;

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        phoneInfoPath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + FILE_NAME
                + File.separator + PHONE_INFO_NAME;
        if ( !createDirs(phoneInfoPath) ) {
            return null;
        }

        return phoneInfoPath;
    }

    /**
     * 目录：手机信息文件的目录
     * @param context
     * @return
     */
    public String getPhoneInfoPathInInternalSpace(Context context) {

        // Internal storage needs no mount check, so only failed directory creation makes this
        // return null.
        String phoneInfoPath = context.getFilesDir().getAbsolutePath() + File.separator + FILE_NAME
                + File.separator + PHONE_INFO_NAME;
        if ( !createDirs(phoneInfoPath) ) {
            return null;
        }

        return phoneInfoPath;

    }

    /**
     * An existing path counts as success; otherwise mkdirs creates every missing parent and its
     * result is returned.
     */
    private boolean createDirs(String dirPath) {

        File rootDir = new File(dirPath);

        if( !rootDir.exists() ) {
            return rootDir.mkdirs();
        }

        return true;
    }

}
