/*
 * Holds shared constants: SPUtils keys for config sync and play tracking, the target object name
 * for game callbacks, test ad-unit ids grouped per ad network, and the SDK version string.
 */
package com.solnevik.cn.core;

public class Constants {

    public static final String GET_URL = "http://apigame.service.example/api/remoteconfig/sync?";

    public static final String TestTencentAppId = "YOUR_TENCENT_APP_ID";
    public static final String TestTencentBannerId = "YOUR_TENCENT_BANNER_ID";
    public static final String TestTencentInterstitial = "YOUR_TENCENT_INTERSTITIAL_ID";
    public static final String TestTencentRewardVideoId = "YOUR_TENCENT_REWARD_VIDEO_ID";

    public static final String TestByteDanceAppId = "YOUR_BYTEDANCE_APP_ID";
    public static final String TestByteDanceBannerId = "YOUR_BYTEDANCE_BANNER_ID";
    public static final String TestByteDanceInterstitial = "YOUR_BYTEDANCE_INTERSTITIAL_ID";
    public static final String TestByteDanceRewardVideoId = "YOUR_BYTEDANCE_REWARD_VIDEO_ID";

    public static final int random = 30;

    /**
     * Target object name that LoginManager passes to UnityPlayerBridge.sendMsg with every login
     * result.
     */
    public static final String UNITY_OBJECT = "PottingMobile";

    public static final String Signature = "Signature";


    public static final String SDK_VERSION = "1.2.6";

    public static final String previous_eventid = "previous_eventid";

    /**
     * SPUtils key for the stored config map; AdManager writes it on both the server path and the
     * default path.
     */
    public static final String ConfigData = "ConfigData";

    /**
     * SPUtils key for the config version; it is sent as lastVer and included in the request sign.
     */
    public static final String LastVersion = "LastVersion";

    public static final String APP_ID_CONFIG = "appId";

}
