/*
 * The plugin list: assets/yqfm_plugin_config.xml (YQFMConstants.KEY_PLUGIN_CONFIG), one <plugin>
 * element per configured plugin inside a <plugins> root; name is the plugin's full class name and
 * type its plugin type (YQFMConstants.PLUGIN_TYPE_*: 1 user, 2 pay, 3 push, 4 share, 5 analytics,
 * 6 download, 7 identify, 8 permission, 9 withdraw). A type not listed has no plugin; when a type
 * is listed twice the later entry wins.
 *
 * <?xml version="1.0" encoding="utf-8"?>
 * <plugins>
 *     <plugin name="com.yq.fm.sdk.yqmw.YQMWUser" type="1"/>
 *     <plugin name="com.yq.fm.sdk.yqmw.YQMWPay" type="2"/>
 *     <plugin name="com.yq.fm.sdk.yqmw.YQFMIdentify" type="7"/>
 *     <plugin name="com.yq.fm.sdk.yqmw.YQMWWithdraw" type="9"/>
 * </plugins>
 *
 * The developer settings: assets/yqfm_developer_config.properties (KEY_DEVELOPER_CONFIG), a
 * java.util.Properties file (key=value per line) read into SDKParams.
 */
package com.yq.fm.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import com.yq.fm.sdk.bean.SDKParams;
import com.yq.fm.sdk.constant.YQFMConstants;
import com.yq.fm.sdk.utils.LogUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 插件工厂：读取插件配置和开发者配置，按插件类型构造渠道插件
 */
public class PluginFactory {

    /**
     * The one shared instance, created on the first getInstance call; every caller then reads the
     * same plugin map.
     */
    private static PluginFactory instance;

    /**
     * 插件类型 -> 插件类名
     */
    private Map<Integer, String> supportedPlugins = new HashMap<>();

    private PluginFactory() {
    }

    /**
     * Creates the instance on first use and returns the same object afterwards, so the map that
     * loadPluginInfo fills is the one that isSupportPlugin and initPlugin read.
     */
    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * 该类型的插件是否已配置
     */
    public boolean isSupportPlugin(int type) {
        // True only for a type read from a plugin element by loadPluginInfo; before loading, or
        // when the config failed to load, every type answers false.
        return supportedPlugins.containsKey(type);
    }

    /**
     * 构造该类型配置的插件，参数为当前的Activity（插件只收Context时传Activity，没有Activity时传Application）
     * @return 插件对象，没有配置或构造失败时返回null
     */
    public Object initPlugin(int type) {
        String pluginName = supportedPlugins.get(type);
        if (pluginName == null) {
            LogUtils.w("the plugin of type " + type + " is not configured");
            return null;
        }
        // May be null when no Activity is current; the Activity constructor below then receives
        // null, while the Context constructor falls back to the Application.
        Activity activity = YQFMSDK.getInstance().getContext();
        try {
            Class<?> clazz = Class.forName(pluginName);
            // Constructors are tried by preference: public with exactly one Activity parameter,
            // then exactly one Context parameter, then the no-argument one. getConstructors lists
            // only public constructors, and the parameter type must match exactly, so a
            // constructor taking a subclass or superclass is not picked. For example, a
            // YQMWUser(Activity) constructor is built with the current Activity.
            for (Constructor<?> constructor : clazz.getConstructors()) {
                Class<?>[] paramTypes = constructor.getParameterTypes();
                if (paramTypes.length == 1 && paramTypes[0] == Activity.class) {
                    return constructor.newInstance(activity);
                }
            }
            for (Constructor<?> constructor : clazz.getConstructors()) {
                Class<?>[] paramTypes = constructor.getParameterTypes();
                if (paramTypes.length == 1 && paramTypes[0] == Context.class) {
                    return constructor.newInstance(activity != null ? activity : YQFMSDK.getInstance().getApplication());
                }
            }
            // Class.newInstance needs an accessible no-argument constructor; without one it throws
            // and the catch below returns null.
            return clazz.newInstance();
        } catch (Exception e) {
            // Any failure, such as an unknown class name or a throwing constructor, ends here and
            // gives null, the same result as an unconfigured type.
            LogUtils.e("init plugin " + pluginName + " fail", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取Application的meta-data，没有时返回空的Bundle
     */
    public Bundle getMetaData(Context context) {
        // Returns the manifest's metaData Bundle itself when present, otherwise a new empty
        // Bundle, so callers never receive null.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * 读取开发者配置 yqfm_developer_config.properties，文件不存在时返回空的配置
     */
    public SDKParams getSDKParams(Context context) {
        // If opening or reading fails, the exception is logged and the keys read so far are kept;
        // a missing file gives an empty SDKParams.
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(YQFMConstants.KEY_DEVELOPER_CONFIG);
            try {
                // Reading through a UTF-8 Reader lets values hold non-ASCII text directly;
                // Properties.load on a raw InputStream would assume ISO-8859-1.
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.e("load " + YQFMConstants.KEY_DEVELOPER_CONFIG + " fail", e);
            e.printStackTrace();
        }
        return new SDKParams(properties);
    }

    /**
     * 读取插件配置 yqfm_plugin_config.xml
     */
    public void loadPluginInfo(Context context) {
        // Clearing first makes a reload replace the old map; a failed load leaves only the entries
        // parsed before the failure.
        supportedPlugins.clear();
        try {
            InputStream in = context.getAssets().open(YQFMConstants.KEY_PLUGIN_CONFIG);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Matches plugin elements at any depth; the root element's name is not
                    // checked.
                    if (eventType == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                        String name = parser.getAttributeValue(null, "name");
                        String type = parser.getAttributeValue(null, "type");
                        // An element missing either attribute is skipped.
                        if (name != null && type != null) {
                            // A repeated type overwrites the earlier entry. type " 2 " trims to 2.
                            // A non-numeric type throws NumberFormatException, caught below, which
                            // stops parsing: earlier entries stay and later ones are dropped.
                            supportedPlugins.put(Integer.parseInt(type.trim()), name.trim());
                            LogUtils.w("plugin config", "type:" + type, "name:" + name);
                        }
                    }
                    eventType = parser.next();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.e("load " + YQFMConstants.KEY_PLUGIN_CONFIG + " fail", e);
            e.printStackTrace();
        }
    }
}
