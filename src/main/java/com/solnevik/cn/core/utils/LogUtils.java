/*
 * Writes Android log lines under one tag only after setLogEnable(true); until then every call is
 * dropped. The flag is a plain static, so one switch affects all callers.
 */
package com.solnevik.cn.core.utils;

import android.util.Log;

/**
 * 日志工具，setLogEnable(true) 后输出
 */
public class LogUtils {

    private static final String TAG = "SolneVik";

    private static boolean sLogEnable;

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void d(String msg) {
        if (sLogEnable) {
            // String.valueOf turns a null message into the text null instead of passing null to
            // Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogEnable) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
