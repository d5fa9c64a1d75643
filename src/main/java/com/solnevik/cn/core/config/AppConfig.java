/*
 * Wraps the context's cache directory path; each get call builds a new instance, so nothing is
 * kept between calls.
 */
package com.solnevik.cn.core.config;

import android.content.Context;

/**
 * 应用目录配置
 */
public class AppConfig {

    /** 网络请求缓存目录 */
    public final String PATH_APP_CACHE;

    private AppConfig(Context context) {
        PATH_APP_CACHE = context.getCacheDir().getAbsolutePath();
    }

    public static AppConfig get(Context context) {
        return new AppConfig(context);
    }
}
