package com.android.zcomponent.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in the shared preferences file "config". BaseActivity calls init.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }
}
