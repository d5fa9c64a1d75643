/*
 * Initializes the ad SDK from a remote config. initAdSdk sends a signed sync request. dealData
 * decrypts the reply, saves the server's config map and version in SPUtils, and then starts
 * TTAdManagerHolder with the app id from the ConfigBean stored under the config key. On a missing
 * reply, bad data or a missing key, initDeploy builds the same kind of config from the caller's
 * default JSON. The static fields are shared across these steps, so initAdSdk must run first: the
 * asynchronous callbacks read mDefaultData, which it sets.
 */
package com.solnevik.cn.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.solnevik.cn.core.bean.ConfigBean;
import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.cn.core.utils.MD5Util;
import com.solnevik.cn.core.utils.PackageUtils;
import com.solnevik.cn.core.utils.SPUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps all of its state in static fields, so a second initAdSdk call overwrites what the first
 * one set.
 */
public class AdManager {
    private static final String TAG = "SolneVikAdManager";
    /**
     * Falls back to "defaultConfigKey" when the caller passes an empty key. The network callbacks
     * pass the caller's original configKey to dealData, not this field.
     */
    public static String mConfigKey;
    public static Activity mActivity;

    /**
     * This is the fallback config JSON that initDeploy files under the config key. It is assigned
     * only after the argument check passes.
     */
    private static String mDefaultData;

    public static boolean isDebug;

    /**
     * 设置是否为调试模式
     *
     * @param isDebug true 输出日志 false 关闭日志输出
     */
    public static void setIsDebug(boolean isDebug) {
        // The Log.e call in dealData goes straight to android.util.Log, so it is not gated by this
        // flag.
        AdManager.isDebug = isDebug;
        LogUtils.setLogEnable(isDebug);
    }

    /**
     * appId, gameSecret and defaultData must be non-empty, or a NullPointerException is thrown.
     * The ad network itself is initialized later, on the request callback.
     */
    public static void initAdSdk(final Activity context, String appId, final String gameSecret,
                                 final String configKey, String defaultData, boolean isTest, String IdfaOrOaid) {
        AdManager.mActivity = context;

        if (TextUtils.isEmpty(configKey)) {
            LogUtils.e("configKey 不能为空");
            AdManager.mConfigKey = "defaultConfigKey";
        } else {
            AdManager.mConfigKey = configKey;
        }

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameSecret) || TextUtils.isEmpty(defaultData)) {
            // Throws after mActivity and mConfigKey are already set.
            throw new NullPointerException();
        }

        ApiManager.init(context, appId, gameSecret, isTest, IdfaOrOaid);

        mDefaultData = defaultData;

        final int timestamp = (int) (System.currentTimeMillis() / 1000);
        // Reads the clock a second time, so the nonce usually equals the timestamp but can be one
        // higher if a second boundary passes between the two reads.
        final String nonce = String.valueOf((int) (System.currentTimeMillis() / 1000));

        //当前版本号
        int appVer = PackageUtils.getVersionCode(context);

        // Defaults to 0 before any sync has stored a version; dealData writes the server's
        // "Lastver" back here.
        int lastVer = SPUtils.getInstance().getInt(Constants.LastVersion, 0);

        List<String> signValues = new ArrayList<>();
        signValues.add(String.valueOf(appVer));
        signValues.add(String.valueOf(lastVer));
        signValues.add(nonce);
        signValues.add(String.valueOf(timestamp));
        signValues.add(appId);
        signValues.add(gameSecret);
        // Sorts by String order, not by number. For example, appVer 12 and lastVer 9 sort as "12"
        // before "9". The server must sort the same way for the sign to match.
        Collections.sort(signValues);
        // The six sorted values are joined with '&' and hashed. gameSecret takes part in the sign
        // but is never put in the request body.
        String calcString = MD5Util.listToString(signValues, '&');
        String sign = MD5Util.getMD5String(calcString);


        JSONObject jsonRequestData = new JSONObject();
        // appVer is sent as a string, while lastVer and timestamp are sent as numbers; the sign
        // uses the string form of all three.
        jsonRequestData.put("appVer", String.valueOf(appVer));
        jsonRequestData.put("lastVer", lastVer);
        jsonRequestData.put("nonce", nonce);
        jsonRequestData.put("timestamp", timestamp);
        jsonRequestData.put("gameid", appId);
        jsonRequestData.put("sign", sign);

        String jsonBody = jsonRequestData.toJSONString();

        Charset utf8 = Charset.forName("utf-8");

        JsonBody jb = new JsonBody(jsonBody, utf8);


        // Each outcome (success, failure status or exception) ends in exactly one dealData call.
        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ConfigSync)
                .body(jb)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String data = response.succeed();
                            //解密
                            dealData(context, data, gameSecret, configKey);
                        } else {
                            // An empty string sends dealData straight to the default-config
                            // branch.
                            dealData(context, "", gameSecret, configKey);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        LogUtils.e("onException" + e.getMessage());
                        super.onException(e);
                        dealData(context, "", gameSecret, configKey);
                    }
                });
    }

    /**
     * Decrypts the reply only when there is data and gameSecret has at least 8 characters, because
     * the key is the first 8 characters of the secret. A parsed config with an app id starts the
     * ad SDK. A missing config key, a parse error or an empty decrypt falls back to initDeploy. A
     * config that is present but has no app id just logs and returns, without a fallback.
     */
    private static void dealData(Context context, String data, String gameSecret, String configKey) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(gameSecret) && gameSecret.length() >= 8) {
            String sKey = gameSecret.substring(0, 8);
            String text = null;
            try {
                // Only JSONException is caught. On a non-JSON reply, text stays null and is still
                // passed to decrypt.
                text = JSON.parseObject(data).getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String decrypt = MD5Util.decrypt(sKey, text);
            LogUtils.d("dealData" + decrypt);
            if (!TextUtils.isEmpty(decrypt)) {
                try {
                    JSONObject jsonObject = JSON.parseObject(decrypt);
                    String jsonByMap = jsonObject.getString("Map");
                    // getInteger gives an Integer. If "Lastver" is absent, unboxing it throws a
                    // NullPointerException, which the outer catch turns into the default-config
                    // fallback.
                    int lastver = jsonObject.getInteger("Lastver");

                    Log.e(TAG, "lastVer:" + lastver);
                    // Both values are saved before the config key is looked up. If the fallback
                    // runs after this, initDeploy overwrites ConfigData, but LastVersion keeps the
                    // server's value.
                    SPUtils.getInstance().put(Constants.LastVersion, lastver);
                    SPUtils.getInstance().put(Constants.ConfigData, jsonByMap);

                    // Each value in the map must be a JSON string holding the config. A nested
                    // object here fails the String cast and ends in the catch and the fallback.
                    String configValue = (String) new Gson().fromJson(jsonByMap, Map.class).get(configKey);
                    if (configValue != null && !TextUtils.isEmpty(configValue)) {
                        ConfigBean configBean = new Gson().fromJson(configValue, new TypeToken<ConfigBean>() {
                        }.getType());
                        if (configBean == null || TextUtils.isEmpty(configBean.getTTappid())) {
                            LogUtils.e("未配置穿山甲APP ID");
                            return;
                        }
                        TTAdManagerHolder.init(context, configBean.getTTappid());
                    } else {
                        //初始化第三方广告
                        initDeploy(mDefaultData, context, configKey);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("后台配置数据解析异常");
                    //初始化第三方广告
                    initDeploy(mDefaultData, context, configKey);
                }
                // Reached after a successful init or after the catch; the early returns skip it.
                LogUtils.d(SPUtils.getInstance().getString(Constants.ConfigData));
            } else {
                //初始化第三方广告
                initDeploy(mDefaultData, context, configKey);
            }
        } else {
            //初始化第三方广告
            initDeploy(mDefaultData, context, configKey);
        }
    }

    /**
     * Returns the first non-null value in the map's iteration order. Returns null for an empty map
     * or when every value is null.
     */
    private static String getFirstOrNull(Map<String, String> map) {
        String value = null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            value = entry.getValue();
            if (value != null) {
                break;
            }

        }
        return value;
    }

    /**
     * Returns the first non-null key in iteration order, or null for an empty map.
     */
    private static String getKeyOrNull(Map<String, Object> map) {
        String key = null;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            key = entry.getKey();
            if (key != null) {
                break;
            }

        }
        return key;
    }

    /**
     * Wraps msg under configKey, stores that wrapper as ConfigData and reads it back for Gson. If
     * msg is null, Gson yields a null bean and the "not configured" log runs. Parse errors are
     * only logged, so no ad SDK starts.
     */
    private static void initDeploy(String msg, Context context, String configKey) {
        try {
            JSONObject config = new JSONObject();
            config.put(configKey, msg);
            SPUtils.getInstance().put(Constants.ConfigData, config.toJSONString());

            String configValue = config.getString(configKey);

            ConfigBean configBean = new Gson().fromJson(configValue, new TypeToken<ConfigBean>() {
            }.getType());
            if (configBean == null || TextUtils.isEmpty(configBean.getTTappid())) {
                LogUtils.e("未配置穿山甲APP ID");
                return;
            }
            TTAdManagerHolder.init(context, configBean.getTTappid());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("默认配置数据解析异常");
        }
        // Runs after a successful init or after a parse error, but not after the early return for
        // a missing app id.
        LogUtils.d(SPUtils.getInstance().getString(Constants.ConfigData));


    }

}
