/*
 * Wraps one private preferences file. Each save writes a single key asynchronously with apply, and
 * reads fall back to 0 or an empty string for missing keys. clear wipes every key in the file.
 */
package com.fenlarix.dongxingmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息保存在一个偏好文件里, 退出登录时整体清空
 */
public class SharedPreferenceUtils {

    private static final String NAME = "dongxing_user";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, so an unset int cannot be told apart from a stored 0.
        return sp(context).getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
