/*
 * Records the app id it is given in sAppId, which AdManagerTest resets and reads back, and logs
 * it; sAppId stays null until init runs.
 */
package com.solnevik.cn.core;

import android.content.Context;

import com.solnevik.cn.core.utils.LogUtils;

/**
 * Stand-in for starting the ad SDK (ad services are not rebuilt): it records and logs the TT app
 * id that AdManager hands it.
 */
public class TTAdManagerHolder {

    static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
        LogUtils.d("TTAdManagerHolder init appId:" + appId);
    }
}
