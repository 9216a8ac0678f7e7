/*
 * Keeps one JSON string in the private preferences file "happystudy_user" under the key "user":
 * saveUser writes it, getUser reads it back, and cleanUser removes it through the application
 * context from App.app(), so it needs no caller context.
 */
package com.dordator.android.happystudy.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordator.android.core.App;

/**
 * 保存登录（或注册）接口回复的原始 JSON，退出登录时清除。
 */
public class PreferencesUtil {

    private static final String NAME = "happystudy_user";
    private static final String KEY_USER = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, String json) {
        prefs(context).edit().putString(KEY_USER, json).apply();
    }

    public static String getUser(Context context) {
        // Returns null, not an empty string, when nothing was saved or after cleanUser.
        return prefs(context).getString(KEY_USER, null);
    }

    public static void cleanUser() {
        prefs(App.app()).edit().remove(KEY_USER).apply();
    }
}
