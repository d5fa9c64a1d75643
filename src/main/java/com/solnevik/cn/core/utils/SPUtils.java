/*
 * Wraps the SDK's private preferences file. getInstance opens it through ApiManager.getContext()
 * on every call, so ApiManager must already hold a context. Missing keys read as "" for strings
 * and -1 for numbers unless a default is given.
 */
package com.solnevik.cn.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnevik.cn.core.ApiManager;

/**
 * SDK 的 SharedPreferences，需先调用 ApiManager.init
 */
public class SPUtils {

    private static final String NAME = "solnevik_sdk";

    private final SharedPreferences mPreferences;

    private SPUtils(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static SPUtils getInstance() {
        return new SPUtils(ApiManager.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public int getInt(String key) {
        // -1 both for a missing key and for a stored -1; the two cannot be told apart.
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, -1);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but a later read through the same preferences
        // sees the new value at once.
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
