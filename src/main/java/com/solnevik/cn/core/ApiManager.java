/*
 * Static client for the game backend. Each public method checks that init stored a game id and
 * secret, and for user-level calls also a saved user id and token. It then builds a JSON body,
 * stamps it with a nonce, timestamp, game id and MD5 sign from getParamsList and
 * getParamsJsonObject, and posts it with Kalle to UrlConfig.URL_ROOT plus an endpoint path. Most
 * overloads report to the UNITY_OBJECT receiver through UnityPlayerBridge.sendMsg under a handler
 * name, while NetCallBack overloads report to the caller instead. Many successful replies carry an
 * encrypted data field that MD5Util.decrypt opens with a key taken from the token and secret, and
 * the result is rewrapped as code "200" plus data. All state is static and shared, so init must
 * run first; login replaces and persists the session, and queryUserState, run after login, drives
 * DurationManager.
 */
package com.solnevik.cn.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TDGAAccount;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.KalleConfig;
import com.yanzhenjie.kalle.connect.BroadcastNetwork;
import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;
import com.yanzhenjie.kalle.cookie.DBCookieStore;
import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.yanzhenjie.kalle.simple.SimpleUrlRequest;
import com.yanzhenjie.kalle.simple.cache.DiskCacheStore;
import com.solnevik.cn.core.callback.DownloadCallBack;
import com.solnevik.cn.core.callback.NetCallBack;
import com.solnevik.cn.core.callback.PayCallBack;
import com.solnevik.cn.core.config.AppConfig;
import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.cn.core.http.JsonConverter;
import com.solnevik.cn.core.http.bean.RedeemConsumeBean;
import com.solnevik.cn.core.http.bean.UserStateBean;
import com.solnevik.cn.core.utils.DownloadUtil;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.cn.core.utils.MD5Util;
import com.solnevik.cn.core.utils.PackageUtils;
import com.solnevik.cn.core.utils.PhoneUtils;
import com.solnevik.cn.core.utils.SPUtils;
import com.solnevik.cn.core.utils.UIUtils;
import com.solnevik.cn.core.webview.WebViewUtil;
import com.solnevik.core.UnityPlayerBridge;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Every member is static, so all callers share one game configuration and one login session for as
 * long as the class stays loaded.
 */
public class ApiManager {

    /**
     * Game id, sent as gameid in every body by getParamsJsonObject and added to every signed value
     * list; both init overloads refuse an empty value.
     */
    public static String mGameId;
    /**
     * Game secret: added to each signed value list but never put in a request body. Its first
     * eight characters, or its first four after the token's first four, form the key for
     * MD5Util.decrypt, so those response handlers need at least eight characters here.
     */
    private static String mGameSecret;
    /**
     * Logged-in user id; init restores it from the SPUtils key USER_ID and each successful login
     * overwrites and persists it. An empty value makes user-level calls stop at their login guard.
     */
    public static String mUserId;
    /**
     * Session token from the login reply field tokenid, persisted under TOKEN. Besides being sent
     * and signed, its first four characters start the decryption key for user-level replies, so a
     * new login changes that key.
     */
    public static String mToken;
    /**
     * Activity given to init, used as context for WebViewUtil.pay, dialogs, permission checks and
     * package queries; it stays in this static field until the next init replaces it.
     */
    public static Activity mActivity;
    /**
     * Channel stored only by the init overload that takes channels; queryUserState sends and signs
     * it, and after the other overload it stays null, which getParamsList drops from the sign.
     */
    private static String mChannel;
    /**
     * Receiver name passed as the first argument of every UnityPlayerBridge.sendMsg call; the
     * second argument names the handler, such as UserLogin or LoginStatus.
     */
    public static final String UNITY_OBJECT = "PottingMobileServices";
    private static final String TAG = "ApiManager";
    /**
     * OAID from the identifier SDK listener; null until a supplier that reports support provides
     * one. Read by kalle for the oaid header and by payrecordSubmit for the body.
     */
    private static String mOAID;

    /**
     * Validates and stores the game credentials, optionally points UrlConfig.URL_ROOT at
     * requestUrl, restores the saved session, asks the identifier SDK for an OAID and then builds
     * the global Kalle config. It throws NullPointerException when gameId or secret is empty or
     * context is null, before any field changes. This overload leaves mChannel and the log switch
     * untouched.
     */
    public static void init(Activity context, String gameId, String secret, String requestUrl) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(secret) || context == null) {
            throw new NullPointerException("初始化参数有空");
        }
        // An empty requestUrl keeps whatever URL_ROOT already holds, so the value from UrlConfig
        // or from an earlier init stays in use.
        if (!TextUtils.isEmpty(requestUrl)) {
            UrlConfig.URL_ROOT = requestUrl;
        }
        mGameId = gameId;
        mGameSecret = secret;
        mActivity = context;
        // Restores the session saved by a previous login so user-level calls work right after
        // init; when nothing was saved, the guards treat the value as not logged in as long as it
        // is empty or null.
        mUserId = SPUtils.getInstance().getString("USER_ID");
        mToken = SPUtils.getInstance().getString("TOKEN");
        // run() is called rather than start(), so the runnable executes on the calling thread and
        // InitSdk is entered before kalle() below. Whether mOAID is set by then depends on when
        // the listener fires; only a value already present becomes a header.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener keeps the OAID only when a supplier exists and reports support;
                // otherwise mOAID keeps its earlier value, which is null on the first init.
                MdidSdkHelper.InitSdk(mActivity, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean b, IdSupplier idSupplier) {
                        LogUtils.e("OAID---", mOAID);
                        if (idSupplier != null && idSupplier.isSupported()) {
                            mOAID = idSupplier.getOAID();
                        }
                        LogUtils.e("OAID---", mOAID);
                    }
                });
            }
        }).run();
        LogUtils.e("OAID---", mOAID);
        // Must follow the field assignments, since kalle() reads mOAID for its headers; each init
        // replaces the whole global Kalle configuration.
        kalle(context.getApplication());
    }

    /**
     * Same setup as the other init, except that isTest chooses both logging and the server root,
     * and channels is stored in mChannel for queryUserState. Throws NullPointerException on an
     * empty gameId or secret or a null context, before anything is changed.
     */
    public static void init(Activity context, String gameId, String secret, boolean isTest, String channels) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(secret) || context == null) {
            throw new NullPointerException("初始化参数有空");
        }
        // LogUtils output is switched by isTest before anything else in this method logs.
        LogUtils.setLogEnable(isTest);
        // Test mode picks UrlConfig.TEST_URL_ROOT; otherwise a fixed production root is written,
        // replacing any value set earlier.
        if (isTest) {
            UrlConfig.URL_ROOT = UrlConfig.TEST_URL_ROOT;
        } else {
            UrlConfig.URL_ROOT = "https://api.sdk.example";
        }
        mChannel = channels;
        mGameId = gameId;
        mGameSecret = secret;
        mActivity = context;
        mUserId = SPUtils.getInstance().getString("USER_ID");
        mToken = SPUtils.getInstance().getString("TOKEN");
        // As in the other init, run() executes the identifier lookup on this thread; the OAID
        // becomes a header only if the listener has stored it before kalle() is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MdidSdkHelper.InitSdk(mActivity, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean b, IdSupplier idSupplier) {
                        if (idSupplier != null && idSupplier.isSupported()) {
                            mOAID = idSupplier.getOAID();
                        }
                        LogUtils.e("mOAID--" + mOAID);
                    }
                });
            }
        }).run();
        kalle(context.getApplication());
    }

    /**
     * Returns the Activity stored by init, and throws NullPointerException until init has run
     * instead of returning null.
     */
    public static Activity getContext() {
        if (mActivity == null) {
            throw new NullPointerException("初始化activity为空");
        }
        return mActivity;
    }

    /**
     * Builds the single global Kalle configuration used by every request here: database cookies, a
     * disk cache under AppConfig's cache path, network state tracking, request logging, the
     * JsonConverter and fixed headers. Header values are captured at build time, so a later change
     * in permission or OAID only shows up after the next init.
     */
    private static void kalle(Application app) {
        KalleConfig.Builder builder = KalleConfig.newBuilder();
        builder.cookieStore(DBCookieStore.newBuilder(app).build());
        builder.cacheStore(DiskCacheStore.newBuilder(AppConfig.get(app).PATH_APP_CACHE).build());
        builder.network(new BroadcastNetwork(app));
        builder.addInterceptor(new LoggerInterceptor("PlatformApi", false));
        builder.converter(new JsonConverter(app));
        // The imei header is added only when READ_PHONE_STATE is granted at the moment this runs
        // and PhoneUtils returns a non-empty value.
        if (ActivityCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(PhoneUtils.getIMEI())) {
                builder.addHeader("imei", PhoneUtils.getIMEI());
            }
        }
        // Skipped while the OAID is still null or empty, for example when the identifier SDK
        // reported no support.
        if (!TextUtils.isEmpty(mOAID)) {
            builder.addHeader("oaid", mOAID);
        }
        // av carries the app version name and ov the Android release string on every request.
        builder.addHeader("av", PackageUtils.getVersionName(app));
        builder.addHeader("ov", Build.VERSION.RELEASE);
        Kalle.setConfig(builder.build());
    }

    /**
     * Creates an order for a payment channel and sends the decrypted order to the Unity handler
     * ChannelpayOrder. Without a saved user id and token it sends LoginStatus "0" and makes no
     * request; an empty game id or secret throws NullPointerException.
     */
    public static void channelPayOrder(int channel, String activityId, String goodsId) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        // The guard only checks that both session values are non-empty; it does not check whether
        // the token is still current.
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        // Signed values are the channel as text, goodsId and activityId, plus user id and token
        // because isLogin is true. Only values enter the sign, not body keys, and argument order
        // is irrelevant because getParamsList sorts them; a body value left out of this list is
        // not covered by the sign.
        List<String> paramsList = getParamsList(true, String.valueOf(channel), goodsId, activityId);
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", channel);
        requestParams.put("goodsid", goodsId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        requestParams.put("activityid", activityId);
        // Adds nonce, timestamp, gameid and sign to the same object; the timestamp written here is
        // the request time in seconds.
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayOrder).body(jsonBody);
        // perform is asynchronous; the callback reads mToken and mGameSecret when the reply
        // arrives, so a login in between changes the decryption key used.
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // Key is the token's first four characters followed by the secret's first
                    // four: token "ab12zz" with secret "k9q3yy" gives "ab12k9q3". substring throws
                    // StringIndexOutOfBoundsException if either is shorter than four, and the
                    // decrypted text must be a JSON object for parseObject.
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayOrder", object.toString());
                } else {
                    // The failure body goes to Unity as it is, without the code and data wrapper
                    // used on success.
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayOrder", response.failed());
                    LogUtils.e(response.failed());
                }
            }
        });
    }

    /**
     * Same as the three-argument channelPayOrder, with a spending check first: when
     * DurationManager.isEnableBuy(price) is false a message dialog appears and the method returns
     * with no request and no Unity message.
     */
    public static void channelPayOrder(int channel, String activityId, String goodsId, double price) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        if (!DurationManager.isEnableBuy(price)) {
            DurationManager.showMsgDialog("购买额度超限价");
            return;
        }
        List<String> paramsList = getParamsList(true, String.valueOf(channel), goodsId, activityId);
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", channel);
        requestParams.put("goodsid", goodsId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        requestParams.put("activityid", activityId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayOrder).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayOrder", object.toString());
                } else {
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayOrder", response.failed());
                    LogUtils.e(response.failed());
                }
            }
        });
    }

    /**
     * Callback form of channelPayOrder: a missing session calls failed with a login prompt instead
     * of messaging Unity, and the decrypted order reaches success as a JSON string. A null
     * callBack is allowed; the request is still sent and only logging happens.
     */
    public static void channelPayOrder(int channel, String activityId, String goodsId, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        List<String> paramsList = getParamsList(true, String.valueOf(channel), goodsId, activityId);
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", channel);
        requestParams.put("goodsid", goodsId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        requestParams.put("activityid", activityId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayOrder).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toJSONString());
                    }
                } else {
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                    LogUtils.e(response.failed());
                }
            }
        });
    }

    /**
     * Asks for the app version of a channel and needs no login. The reply is not decrypted:
     * org.json parses it only to confirm it is a JSON object, then it is forwarded as text to
     * ChannelpayGetAppVersion, or a fixed parse-error message is sent instead.
     */
    public static void channelPayGetAppVersion(String channel) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        // A String argument makes String.valueOf pick its Object overload, so a null channel is
        // signed as the text "null".
        List<String> paramsList = getParamsList(false, String.valueOf(channel));
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", channel);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayGetAppVersion).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    try {
                        org.json.JSONObject object = new org.json.JSONObject(response.succeed());
                        LogUtils.d(object.toString());
                        UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayGetAppVersion", object.toString());
                    } catch (JSONException e) {
                        UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayGetAppVersion", "Json解析异常");
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayGetAppVersion", response.failed());
                }
            }
        });
    }

    /**
     * Callback form with an int channel. A body that org.json cannot parse is still passed to
     * success unchanged, so success does not guarantee JSON; a request failure reaches both
     * callBack.failed and the Unity handler.
     */
    public static void channelPayGetAppVersion(int channel, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", channel);
        List<String> paramsList = getParamsList(false, String.valueOf(channel));
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayGetAppVersion).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    try {
                        org.json.JSONObject object = new org.json.JSONObject(response.succeed());
                        LogUtils.d(object.toString());
                        if (callBack != null) {
                            callBack.success(object.toString());
                        }
                    } catch (JSONException e) {
                        if (callBack != null) {
                            callBack.success(response.succeed());
                        }
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                    // Runs after the callback, so the failure reaches Unity even when callBack is
                    // null.
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayGetAppVersion", response.failed());
                }
            }
        });
    }

    /**
     * Sends the app version as appVer and forceValue as lastVer, and forwards the decrypted
     * configuration to ConfigSync. Needs no login; the decryption key is the secret's first eight
     * characters.
     */
    public static void configSync(String version, int forceValue) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("appVer", version);
        requestParams.put("lastVer", forceValue);
        // forceValue enters the sign as decimal text, e.g. 3 as "3", and its position in the sign
        // follows sorting, not this argument order.
        List<String> paramsList = getParamsList(false, version, String.valueOf(forceValue));
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ConfigSync).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // Key is the secret's first eight characters, e.g. secret "k9q3rest0001" gives
                    // "k9q3rest"; a shorter secret throws StringIndexOutOfBoundsException here,
                    // before the try.
                    String key = mGameSecret.substring(0, 8);
                    try {
                        // The envelope is read with org.json, so a non-JSON body or a missing data
                        // field lands in the JSONException branch and sends a fixed parse-error
                        // text.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response.succeed());
                        String content = MD5Util.decrypt(key, jsonObject.getString("data"));
                        JSONObject object = new JSONObject();
                        object.put("code", "200");
                        object.put("data", JSON.parseObject(content));
                        LogUtils.d(object.toString());
                        UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ConfigSync", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ConfigSync", "Json解析异常");
                    }
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ConfigSync", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of configSync; a parse failure reports the fixed message followed by the raw
     * reply, and the Unity handler is never used.
     */
    public static void configSync(String version, int forceValue, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("appVer", version);
        requestParams.put("lastVer", forceValue);
        List<String> paramsList = getParamsList(false, version, String.valueOf(forceValue));
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ConfigSync).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mGameSecret.substring(0, 8);
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response.succeed());
                        String content = MD5Util.decrypt(key, jsonObject.getString("data"));
                        JSONObject object = new JSONObject();
                        object.put("code", "200");
                        object.put("data", JSON.parseObject(content));
                        LogUtils.d(object.toString());
                        if (callBack != null) {
                            callBack.success(object.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callBack != null) {
                            callBack.failed("Json解析异常：" + response.succeed());
                        }
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Redeems a code without login and sends the decrypted result to the Unity handler
     * DedeemConsume, keyed by the secret's first eight characters. redeemConsume also sends a
     * channel, and redeemUserConsume adds the user id.
     */
    public static void dedeemConsume(String redeemcode) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("redeemcode", redeemcode);
        List<String> paramsList = getParamsList(false, redeemcode);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.DedeemConsume).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // getString reads the data field as text before decryption; both the envelope
                    // and the decrypted text must be JSON objects.
                    String content = MD5Util.decrypt(mGameSecret.substring(0, 8), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "DedeemConsume", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "DedeemConsume", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of dedeemConsume; the decrypted result reaches success as a JSON string and a
     * failure passes the raw body.
     */
    public static void dedeemConsume(String redeemcode, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("redeemcode", redeemcode);
        List<String> paramsList = getParamsList(false, redeemcode);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.DedeemConsume).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mGameSecret.substring(0, 8), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toJSONString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Logs in by markid with type, name and icon, and needs no session. On success the returned
     * userid and tokenid replace the static session and are saved to SPUtils, the data is sent to
     * UserLogin, and queryUserState follows.
     */
    public static void userLogin(final String markid, int type, final String name, String icon) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        // isLogin is false because no token exists yet; type enters the sign as its decimal text.
        List<String> paramsList = getParamsList(false, String.valueOf(type), markid, name, icon);
        JSONObject requestParams = new JSONObject();
        requestParams.put("markid", markid);
        requestParams.put("type", type);
        requestParams.put("name", name);
        requestParams.put("icon", icon);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserLogin).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.d(response.succeed());
                    // Login data is not encrypted: the data field holds a JSON string that is
                    // parsed a second time.
                    JSONObject object = JSON.parseObject(response.succeed());
                    JSONObject data = JSON.parseObject(object.getString("data"));
                    // From here on every call uses the new token, and user-level replies decrypt
                    // with a key built from its first four characters.
                    mUserId = data.getString("userid");
                    mToken = data.getString("tokenid");
                    // Persisting lets the next init restore this session without another login.
                    SPUtils.getInstance().put("USER_ID", mUserId);
                    SPUtils.getInstance().put("TOKEN", mToken);
                    JSONObject result = new JSONObject();
                    result.put("code", "200");
                    result.put("data", data);
                    LogUtils.d(result.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserLogin", result.toString());
                    // Must come after the fields are stored, since queryUserState checks and sends
                    // mUserId and mToken; its result goes to the Unity handler queryUserState.
                    queryUserState();
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserLogin", response.failed());
                }
            }
        });
    }

    /**
     * Login path that signs inline and sends form parameters instead of a JSON body. Its nonce is
     * the millisecond clock with no random suffix, empty values stay in the signed list, and
     * queryUserState is not called after success.
     */
    public static void userLoginTest(final String markid, int type, final String name, String icon) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        // Seconds since the epoch cast to int; the same clock in milliseconds becomes the nonce,
        // so two calls in one millisecond share it.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String nonce = String.valueOf(System.currentTimeMillis());
        List<String> paramsList = new ArrayList<>();
        paramsList.add(markid);
        paramsList.add(String.valueOf(type));
        paramsList.add(name);
        paramsList.add(icon);
        paramsList.add(nonce);
        paramsList.add(String.valueOf(timestamp));
        paramsList.add(mGameId);
        paramsList.add(mGameSecret);
        // There is no empty-value filter here, unlike getParamsList, so markid, name and icon must
        // be non-null or Collections.sort throws NullPointerException.
        Collections.sort(paramsList);
        String sign = MD5Util.MD5(MD5Util.listToString(paramsList, '&'));
        // No body is set; each param() travels as a form field, and the timestamp is sent as an
        // int.
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserLogin);
        request.param("markid", markid);
        request.param("type", type);
        request.param("name", name);
        request.param("icon", icon);
        request.param("nonce", nonce);
        request.param("timestamp", timestamp);
        request.param("gameid", mGameId);
        request.param("sign", sign);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.d(response.succeed());
                    JSONObject object = JSON.parseObject(response.succeed());
                    JSONObject data = JSON.parseObject(object.getString("data"));
                    mUserId = data.getString("userid");
                    mToken = data.getString("tokenid");
                    SPUtils.getInstance().put("USER_ID", mUserId);
                    SPUtils.getInstance().put("TOKEN", mToken);
                    JSONObject result = new JSONObject();
                    result.put("code", "200");
                    result.put("data", data);
                    LogUtils.d(result.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserLogin", result.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserLogin", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userLogin with extra checks: an empty markid fails before any request, and
     * an empty reply or an unreadable data field fails with the same empty-data message. On
     * success it registers the user id with TDGAAccount when StatisticsManager.useTalkingData is
     * on, stores the session, calls success and then runs queryUserState.
     */
    public static void userLogin(final String markid, int type, final String name, String icon, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }

        if (TextUtils.isEmpty(markid)) {
            if (callBack != null) {
                callBack.failed("设备ID不能为空");
            }
            LogUtils.e("设备ID不能为空");
            return;
        }
        List<String> paramsList = getParamsList(false, String.valueOf(type), markid, name, icon);
        JSONObject requestParams = new JSONObject();
        requestParams.put("markid", markid);
        requestParams.put("type", type);
        requestParams.put("name", name);
        requestParams.put("icon", icon);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserLogin).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // A successful but empty body is rejected here, before fastjson sees it.
                    if (response.succeed().isEmpty()) {
                        LogUtils.e("服务器返回的数据为空");
                        if (callBack != null) {
                            callBack.failed("服务器返回的数据为空");
                        }
                        return;
                    }
                    LogUtils.d(response.succeed());
                    JSONObject object = JSON.parseObject(response.succeed());
                    String dataStr;
                    // Any exception while reading data is reported as empty server data instead of
                    // leaving the callback.
                    try {
                        dataStr = object.getString("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("服务器返回的数据为空");
                        if (callBack != null) {
                            callBack.failed("服务器返回的数据为空");
                        }
                        return;
                    }
                    JSONObject data = JSON.parseObject(dataStr);
                    mUserId = data.getString("userid");
                    mToken = data.getString("tokenid");
                    // The account is registered as anonymous under the new user id; a null account
                    // from setAccount is skipped.
                    if (StatisticsManager.useTalkingData) {
                        TDGAAccount account = TDGAAccount.setAccount(mUserId);
                        if (account != null) {
                            account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
                        }
                    }
                    SPUtils.getInstance().put("USER_ID", mUserId);
                    SPUtils.getInstance().put("TOKEN", mToken);
                    JSONObject result = new JSONObject();
                    result.put("code", "200");
                    result.put("data", data);
                    LogUtils.d(result.toString());
                    if (callBack != null) {
                        callBack.success(result.toString());
                    }
                    // Runs after success has been delivered; its outcome goes to the Unity
                    // handler, not to callBack.
                    queryUserState();
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Uploads a save archive for the logged-in user and sends the decrypted reply to UserSync. The
     * caller's timestamp is sent as archiveVersion and also enters the sign as text.
     */
    public static void userSync(String archive, int timestamp) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("archive", archive);
        // archiveVersion is used because getParamsJsonObject writes its own timestamp key
        // afterwards; a value stored under timestamp here would be replaced by the request time.
        requestParams.put("archiveVersion", timestamp);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, archive, String.valueOf(timestamp));
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserSync).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserSync", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserSync", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userSync; without a session it fails with a login prompt and sends nothing
     * to Unity.
     */
    public static void userSync(String archive, int timestamp, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("archive", archive);
        requestParams.put("archiveVersion", timestamp);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, archive, String.valueOf(timestamp));
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserSync).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Archive upload to UserSyncStream that signs inline: the nonce is the millisecond clock, the
     * time is the seconds clock, and both the archive version and the request time are in the
     * signed list. Empty values are not filtered, so a null archive makes the sort throw
     * NullPointerException.
     */
    @Deprecated
    public static void userSyncStream(String archive, int timestamp) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        // time is the request timestamp and the timestamp parameter is the archive version, so two
        // different numbers are signed.
        int time = (int) (System.currentTimeMillis() / 1000);
        String nonce = String.valueOf(System.currentTimeMillis());
        List<String> paramsList = new ArrayList<>();
        paramsList.add(archive);
        paramsList.add(String.valueOf(timestamp));
        paramsList.add(mUserId);
        paramsList.add(mToken);
        paramsList.add(nonce);
        paramsList.add(String.valueOf(time));
        paramsList.add(mGameId);
        paramsList.add(mGameSecret);

        Collections.sort(paramsList);
        String sign = MD5Util.MD5(MD5Util.listToString(paramsList, '&'));
        JSONObject requestParams = new JSONObject();
        requestParams.put("archive", archive);
        requestParams.put("archiveVersion", timestamp);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        requestParams.put("nonce", nonce);
        requestParams.put("timestamp", time);
        requestParams.put("gameid", mGameId);
        // Set directly rather than through getParamsJsonObject, using the same nonce, time and
        // sign computed above.
        requestParams.put("sign", sign);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserSyncStream).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserSyncStream", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserSyncStream", response.failed());
                }
            }
        });
    }

    /**
     * Sends a heartbeat with user id and token and forwards the parsed reply, not decrypted, to
     * UserHeartbeat.
     */
    public static void userHeartbeat() {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        // No extra values: the sign covers user id, token, nonce, time, game id and secret.
        List<String> paramsList = getParamsList(true);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserHeartbeat).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // The body must be JSON, since it is parsed and re-serialised by fastjson
                    // before being sent on.
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserHeartbeat", JSON.parseObject(response.succeed()).toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserHeartbeat", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userHeartbeat; success receives the parsed reply as text.
     */
    public static void userHeartbeat(final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserHeartbeat).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject object = JSON.parseObject(response.succeed());
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Places an order for goodsid and activityId, then opens WebViewUtil.pay with the returned
     * data, order id and return link; a successful order sends nothing to Unity from here.
     * Failures go raw to UserOrder.
     */
    public static void userOrder(String goodsid, String activityId) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("goodsid", goodsid);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        requestParams.put("activityid", activityId);
        List<String> paramsList = getParamsList(true, goodsid, activityId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserOrder).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.d(response.succeed());
                    // Order fields are read from the top level of the reply and are not decrypted;
                    // a missing field gives null from getString.
                    JSONObject object = JSON.parseObject(response.succeed());
                    String msg = object.getString("data");
                    String orderId = object.getString("orderid");
                    String returnAppLink = object.getString("returnAppLink");
                    // goodsid is the method argument captured by the callback, not a value from
                    // the reply.
                    WebViewUtil.pay(mActivity, msg, goodsid, orderId, returnAppLink);
                    LogUtils.d(returnAppLink + "----" + msg);
                } else {
                    LogUtils.e("下单失败");
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserOrder", response.failed());
                }
            }
        });
    }

    /**
     * Like the two-argument userOrder, with a spending check first: if
     * DurationManager.isEnableBuy(price) is false a dialog appears, UserOrder receives code
     * "10010" with the limit message, and no request is made.
     */
    public static void userOrder(String goodsid, String activityId, double price) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        if (!DurationManager.isEnableBuy(price)) {
            DurationManager.showMsgDialog("购买额度超限价");
            JSONObject result = new JSONObject();
            result.put("code", "10010");
            result.put("data", "购买额度超限价");
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserOrder", result.toJSONString());
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("goodsid", goodsid);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        requestParams.put("activityid", activityId);
        List<String> paramsList = getParamsList(true, goodsid, activityId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserOrder).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.d(response.succeed());
                    JSONObject object = JSON.parseObject(response.succeed());
                    String msg = object.getString("data");
                    String orderId = object.getString("orderid");
                    String returnAppLink = object.getString("returnAppLink");
                    WebViewUtil.pay(mActivity, msg, goodsid, orderId, returnAppLink);
                    LogUtils.d(returnAppLink + "----" + msg);
                } else {
                    LogUtils.e("下单失败");
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserOrder", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userOrder. On success a non-null payback sends the order into
     * WebViewUtil.pay with payback and callBack is not called; only when payback is null does
     * callBack.success receive the raw reply. Failures and a missing session go to
     * callBack.failed.
     */
    public static void userOrder(String goodsid, String activityId, final NetCallBack callBack, final PayCallBack payback) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("goodsid", goodsid);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        requestParams.put("activityid", activityId);
        List<String> paramsList = getParamsList(true, goodsid, activityId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserOrder).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.d(response.succeed());
                    JSONObject object = JSON.parseObject(response.succeed());
                    String msg = object.getString("data");
                    String orderId = object.getString("orderid");
                    String returnAppLink = object.getString("returnAppLink");
                    // payback takes precedence over callBack; with both null the order is created
                    // and only logged.
                    if (payback != null) {
                        WebViewUtil.pay(mActivity, msg, goodsid, orderId, returnAppLink, payback);
                    } else if (callBack != null) {
                        callBack.success(response.succeed());
                    }
                    LogUtils.e(returnAppLink + "----" + msg);
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Asks for the user's restorable purchases and sends the decrypted list to UserResumepurchase;
     * nothing beyond the session is signed.
     */
    public static void userResumepurchase() {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserResumepurchase).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    // parseArray, because this reply's decrypted data is a JSON array, unlike most
                    // calls here, which expect an object.
                    object.put("data", JSON.parseArray(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserResumepurchase", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserResumepurchase", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userResumepurchase; success receives code and data, with data as an array.
     */
    public static void userResumepurchase(final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserResumepurchase).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseArray(content));
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Reports goodsId and orderId for the logged-in user at the consume endpoint and sends the
     * decrypted reply to UserConsume.
     */
    public static void userConsume(String goodsId, String orderId) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("goodsid", goodsId);
        requestParams.put("orderid", orderId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        // Because values are sorted, ids "g2" and "o1" produce the same sign whichever order they
        // are passed in, although the body would differ.
        List<String> paramsList = getParamsList(true, goodsId, orderId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserConsume).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserConsume", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserConsume", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userConsume; the same request, with the decrypted reply delivered through
     * success.
     */
    public static void userConsume(String goodsId, String orderId, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("goodsid", goodsId);
        requestParams.put("orderid", orderId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, goodsId, orderId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserConsume).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Queries an order by goodsId and orderId; the request is built like userConsume, and only the
     * endpoint and the Unity handler UserQueryOrder differ.
     */
    public static void userQueryOrder(String goodsId, String orderId) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("goodsid", goodsId);
        requestParams.put("orderid", orderId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, goodsId, orderId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserQueryOrder).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserQueryOrder", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserQueryOrder", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userQueryOrder; without a session it fails with a login prompt, and a null
     * callBack leaves only logging.
     */
    public static void userQueryOrder(String goodsId, String orderId, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("goodsid", goodsId);
        requestParams.put("orderid", orderId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, goodsId, orderId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserQueryOrder).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Leaderboard query sent as GET with signed query parameters, signed inline as in
     * userLoginTest. The reply is only logged and reaches neither Unity nor any callback.
     */
    @Deprecated
    public static void userLeaderBoard() {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        int time = (int) (System.currentTimeMillis() / 1000);
        String nonce = String.valueOf(System.currentTimeMillis());
        List<String> paramsList = new ArrayList<>();
        paramsList.add(mUserId);
        paramsList.add(mToken);
        paramsList.add(nonce);
        paramsList.add(String.valueOf(time));
        paramsList.add(mGameId);
        paramsList.add(mGameSecret);
        Collections.sort(paramsList);
        String sign = MD5Util.MD5(MD5Util.listToString(paramsList, '&'));
        // Kalle.get builds a URL request, so the param() values travel in the query string.
        SimpleUrlRequest.Api request = Kalle.get(UrlConfig.URL_ROOT + UrlConfig.UserLeaderboard);
        request.param("userid", mUserId);
        request.param("token", mToken);
        request.param("nonce", nonce);
        request.param("timestamp", time);
        request.param("gameid", mGameId);
        request.param("sign", sign);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.d(response.succeed());
                    JSONObject object = JSON.parseObject(response.succeed());
                    LogUtils.d(object.getString("data"));
                } else {
                    LogUtils.e(response.failed());
                }
            }
        });
    }

    /**
     * Uploads a score with info for rankingId and forwards the parsed reply, not decrypted, to
     * UserUploadScore.
     */
    public static void userUploadScore(int score, String info, String rankingId) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("score", score);
        requestParams.put("info", info);
        requestParams.put("rankingid", rankingId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        // score is signed as decimal text, e.g. 1500 as "1500", while the body holds it as a
        // number.
        List<String> paramsList = getParamsList(true, String.valueOf(score), info, rankingId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserUploadScore).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {

                    JSONObject object = JSON.parseObject(response.succeed());
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserUploadScore", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserUploadScore", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userUploadScore; success receives the reply re-serialised by fastjson.
     */
    public static void userUploadScore(int score, String info, String rankingId, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("score", score);
        requestParams.put("info", info);
        requestParams.put("rankingid", rankingId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, String.valueOf(score), info, rankingId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserUploadScore).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject object = JSON.parseObject(response.succeed());
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Reads the user's rank in rankingId and sends the decrypted object to UserGetUserRank.
     */
    public static void userGetUserRank(String rankingId) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("rankingid", rankingId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, rankingId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserGetUserRank).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserGetUserRank", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserGetUserRank", response.failed());
                }
            }
        });
    }

    /**
     * Callback form of userGetUserRank, using the same token-and-secret key for decryption.
     */
    public static void userGetUserRank(String rankingId, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("rankingid", rankingId);
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, rankingId);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserGetUserRank).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String content = MD5Util.decrypt(mToken.substring(0, 4) + mGameSecret.substring(0, 4), JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseObject(content));
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Submits feedback with app version code, device name and country code. A missing game id or
     * secret is reported to feedBackSubmitComplected instead of thrown, and at least one of msg,
     * contact and documentinfo must be non-empty. The reply is forwarded parsed but not decrypted.
     */
    public static void feedbackSubmit(String msg, String contact, String documentinfo) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "feedBackSubmitComplected", "未初始化API");
            return;
        }
        // When at least one field is filled, the empty ones are still sent, but getParamsList
        // drops them from the sign.
        if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(contact) && TextUtils.isEmpty(documentinfo)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "feedBackSubmitComplected", "用户未填写任何信息");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("msg", msg);
        requestParams.put("contact", contact);
        requestParams.put("documentinfo", documentinfo);
        requestParams.put("appVer", String.valueOf(PackageUtils.getVersionCode(mActivity)));
        // Brand and model are joined with no separator, e.g. brand "acme" and model "X1" give
        // "acmeX1".
        requestParams.put("device", Build.BRAND + Build.MODEL);
        requestParams.put("countryCode", PackageUtils.getCountryZipCode(mActivity));
        // The sign recomputes version code, device text and country code with fresh calls, so it
        // covers whatever these return at this moment.
        List<String> paramsList = getParamsList(false, msg, contact, documentinfo, String.valueOf(PackageUtils.getVersionCode(mActivity)), (Build.BRAND + Build.MODEL), PackageUtils.getCountryZipCode(mActivity));
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.feedback).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject jsonObject = JSON.parseObject(response.succeed());
                    LogUtils.d(jsonObject.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "feedBackSubmitComplected", jsonObject.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "feedBackSubmitComplected", response.failed());
                }
            }
        });
    }

    /**
     * Lists activities for a channel and language and needs no login. The data is decrypted with
     * the secret's first eight characters and parsed as a JSON array for GetActivitiesWithChannel.
     */
    public static void getActivitiesWithChannel(String clientchannel, String language) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", clientchannel);
        requestParams.put("language", language);
        List<String> paramsList = getParamsList(false, clientchannel, language);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.getActivitiesWithChannel).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mGameSecret.substring(0, 8);
                    String content = MD5Util.decrypt(key, JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseArray(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetActivitiesWithChannel", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetActivitiesWithChannel", response.failed());
                }
            }
        });
    }

    /**
     * Callback form that also copies the unencrypted top-level banner field into the result, which
     * the Unity form leaves out; a missing banner becomes null.
     */
    public static void getActivitiesWithChannel(String clientchannel, String language, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", clientchannel);
        requestParams.put("language", language);
        List<String> paramsList = getParamsList(false, clientchannel, language);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.getActivitiesWithChannel).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mGameSecret.substring(0, 8);
                    JSONObject resObject = JSON.parseObject(response.succeed());
                    String content = MD5Util.decrypt(key, resObject.getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("banner", resObject.getString("banner"));
                    object.put("data", JSON.parseArray(content));
                    LogUtils.d(object.toString());
                    if (callBack != null) {
                        callBack.success(object.toString());
                    }
                } else {
                    LogUtils.e(response.failed());
                    if (callBack != null) {
                        callBack.failed(response.failed());
                    }
                }
            }
        });
    }

    /**
     * Fetches announcements for channel, app version and language and sends the decrypted array to
     * GameAnoncementsWithChannel. The app version goes into the body as version, and sorting makes
     * the sign independent of argument order.
     */
    public static void gameAnoncementsWithChannel(String channel, String appver, String lang) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", channel);
        requestParams.put("language", lang);
        requestParams.put("version", appver);
        List<String> paramsList = getParamsList(false, channel, appver, lang);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.gameAnoncementsWithChannel).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mGameSecret.substring(0, 8);
                    String content = MD5Util.decrypt(key, JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    object.put("data", JSON.parseArray(content));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GameAnoncementsWithChannel", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GameAnoncementsWithChannel", response.failed());
                }
            }
        });
    }

    /**
     * Redeems a code on a channel without login. The decrypted data is mapped into
     * RedeemConsumeBean and reduced to Goodsinfo, Type and Status for RedeemConsume; if the bean
     * is null, Unity gets only the code field.
     */
    public static void redeemConsume(String channel, String redeemcode) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("channel", channel);
        requestParams.put("redeemcode", redeemcode);
        List<String> paramsList = getParamsList(false, channel, redeemcode);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RedeemConsume).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mGameSecret.substring(0, 8);
                    String content = MD5Util.decrypt(key, JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    RedeemConsumeBean bean = JSON.parseObject(content, RedeemConsumeBean.class);
                    if (bean != null) {
                        JSONObject job = new JSONObject();
                        // A null Goodsinfo becomes the string "null", so the key is always present
                        // for the receiver.
                        if (bean.getGoodsinfo() == null) {
                            job.put("Goodsinfo", "null");
                        } else {
                            job.put("Goodsinfo", bean.getGoodsinfo());
                        }
                        job.put("Type", bean.getType());
                        job.put("Status", bean.getStatus());
                        // Serialising and re-parsing turns whatever the bean getters return into
                        // plain JSON values before nesting.
                        object.put("data", JSON.parse(job.toJSONString()));
                    }
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "RedeemConsume", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "RedeemConsume", response.failed());
                }
            }
        });
    }

    /**
     * Redeems a code for the logged-in user on a channel and sends the decrypted object to
     * RedeemUserConsume.
     */
    public static void redeemUserConsume(String redeemcode, String channel) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("clientid", mUserId);
        requestParams.put("channel", channel);
        requestParams.put("redeemcode", redeemcode);
        // isLogin is false, so the token is neither sent nor signed; the user id is sent as
        // clientid and signed as an ordinary value, and decryption uses the secret-only key.
        List<String> paramsList = getParamsList(false, channel, mUserId, redeemcode);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RedeemUserConsume).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mGameSecret.substring(0, 8);
                    String content = MD5Util.decrypt(key, JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    JSONObject job = JSON.parseObject(content);
                    object.put("code", "200");
                    object.put("data", JSON.parse(job.toJSONString()));
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "RedeemUserConsume", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "RedeemUserConsume", response.failed());
                }
            }
        });
    }

    /**
     * Sends text to the keyword check endpoint without login and forwards the decrypted verdict to
     * KeywordMaskCheckText. Only mGameId is checked here; both init overloads set id and secret
     * together, and the handler needs the secret's first eight characters.
     */
    public static void checkText(String content) {
        if (TextUtils.isEmpty(mGameId)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("content", content);
        List<String> paramsList = getParamsList(false, content);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.CheckText).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mGameSecret.substring(0, 8);
                    // This content is the decrypted reply; it shadows the method's content
                    // parameter inside the callback.
                    String content = MD5Util.decrypt(key, JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    JSONObject job = JSON.parseObject(content);
                    object.put("code", "200");
                    object.put("data", job);
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "KeywordMaskCheckText", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "KeywordMaskCheckText", response.failed());
                }
            }
        });
    }

    /**
     * Uploads key/value game info for the logged-in user. mapStr is a JSON object of strings,
     * parsed with Gson and flattened into k=v pairs joined by '&', which go into the body as
     * infodata and into the sign as a single value.
     */
    public static void gameInfoUpload(String mapStr) {
        if (TextUtils.isEmpty(mGameId)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        Map<String, String> map = null;
        // An empty or null mapStr leaves map null, so infodata is the empty string and
        // getParamsList drops it from the sign.
        if (!TextUtils.isEmpty(mapStr)) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            map = gson.fromJson(mapStr, type);
        }
        StringBuffer buffer = new StringBuffer();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Prints every pair to standard output, independent of the LogUtils switch.
                System.out.println("key = " + entry.getKey() + ", value = " + entry.getValue());
                // Pairs follow the map's iteration order and are not escaped: {"a":"1","b":"2"}
                // gives "a=1&b=2&" before the trailing '&' is removed, and an '&' or '=' inside a
                // value passes through unchanged.
                buffer.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            // Runs only when at least one pair was appended, so the buffer is never empty here.
            buffer.deleteCharAt(buffer.length() - 1);
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("infodata", buffer.toString());
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        List<String> paramsList = getParamsList(true, buffer.toString());
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.GamekeyinfoUpload).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mGameSecret.substring(0, 8);
                    String content = MD5Util.decrypt(key, JSON.parseObject(response.succeed()).getString("data"));
                    JSONObject object = new JSONObject();
                    JSONObject job = JSON.parseObject(content);
                    object.put("code", "200");
                    object.put("data", job);
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GamekeyinfoUpload", object.toString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GamekeyinfoUpload", response.failed());
                }
            }
        });
    }

    /**
     * Fetches the user's account state for mChannel and sends the decrypted object to
     * queryUserState. When the returned bean says the system is open, it hands the bean to
     * DurationManager: a real-named user starts the timer, otherwise a VerifyDialog is created on
     * mActivity. userLogin runs it after a successful login.
     */
    public static void queryUserState() {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("userid", mUserId);
        // gameid is put here and written again with the same value by getParamsJsonObject.
        requestParams.put("gameid", mGameId);
        requestParams.put("token", mToken);
        requestParams.put("channel", mChannel);
        // Only the channel is signed beyond the session; a null mChannel left by the first init
        // overload is dropped from the sign.
        List<String> paramsList = getParamsList(true, mChannel);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.QueryUserState).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                    String content = MD5Util.decrypt(key, JSON.parseObject(response.succeed()).getString("data"));
                    // The same decrypted text is parsed twice: into UserStateBean for the checks
                    // below and into a JSONObject for Unity, which gets data only when the bean
                    // parsed.
                    UserStateBean bean = JSON.parseObject(content, UserStateBean.class);
                    JSONObject object = new JSONObject();
                    object.put("code", "200");
                    if (bean != null) {
                        object.put("data", JSON.parseObject(content));
                    }
                    LogUtils.d(object.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "queryUserState", object.toString());
                    // Unity receives the state before DurationManager is touched; a closed system
                    // or a null bean leaves DurationManager unchanged.
                    if (bean != null && bean.isIssysopen()) {
                        DurationManager.init(bean);
                        if (bean.isIsrealname()) {
                            DurationManager.start();
                        } else {
                            new VerifyDialog(mActivity);
                        }
                    }
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "queryUserState", response.failed());
                }
            }
        });
    }

    /**
     * Submits an ID number and real name for the logged-in user, and each empty input fails with
     * its own message before any request. On success the decrypted UserStateBean reinitialises
     * DurationManager and success gets a fixed message instead of the data. On failure the data
     * field of the failure body is preferred, falling back to the whole failure text.
     */
    public static void realNameCheck(String cardid, String realname, final NetCallBack callBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (callBack != null) {
                callBack.failed("请先登录");
            }
            return;
        }
        if (TextUtils.isEmpty(cardid)) {
            if (callBack != null) {
                callBack.failed("身份证号不能为空");
            }
            LogUtils.e("身份证号不能为空");
            return;
        }
        if (TextUtils.isEmpty(realname)) {
            if (callBack != null) {
                callBack.failed("姓名不能为空");
            }
            LogUtils.e("姓名不能为空");
            return;
        }
        List<String> paramsList = getParamsList(true, cardid, realname);
        JSONObject requestParams = new JSONObject();
        requestParams.put("userid", mUserId);
        requestParams.put("token", mToken);
        requestParams.put("cardid", cardid);
        requestParams.put("realname", realname);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RealnameCheck).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    if (response.succeed().isEmpty()) {
                        LogUtils.e("服务器返回的数据为空");
                        if (callBack != null) {
                            callBack.failed("服务器返回的数据为空");
                        }
                        return;
                    }
                    LogUtils.d(response.succeed());
                    // Same token-and-secret key as queryUserState; parsing errors after decryption
                    // are turned into the empty-data failure by the catch below.
                    String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                    String content = MD5Util.decrypt(key, JSON.parseObject(response.succeed()).getString("data"));
                    try {
                        UserStateBean bean = JSON.parseObject(content, UserStateBean.class);
                        if (bean != null) {
                            // Only init is called; unlike queryUserState, the timer is not started
                            // here.
                            DurationManager.init(bean);
                        }
                        if (callBack != null) {
                            callBack.success("请求成功");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("服务器返回的数据为空");
                        if (callBack != null) {
                            callBack.failed("服务器返回的数据为空");
                        }
                    }
                } else {
                    LogUtils.e(response.failed());
                    // The failure body is parsed as JSON to read its data message; an empty
                    // message falls back to the raw failure text.
                    JSONObject object = JSON.parseObject(response.failed());
                    String string = object.getString("data");
                    if (TextUtils.isEmpty(string)) {
                        string = response.failed();
                    }
                    if (callBack != null) {
                        callBack.failed(string);
                    }
                }
            }
        });
    }

    /**
     * Reports device identifiers with os "android" and needs no login. With READ_PHONE_STATE it
     * sends IMEI and Android id along with OAID and MAC; without it only OAID, MAC and os are
     * sent. The reply is parsed with org.json and forwarded as text to payrecordSubmit.
     */
    public static void payrecordSubmit() {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        JSONObject requestParams = new JSONObject();
        List<String> paramsList;
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            requestParams.put("imei", PhoneUtils.getIMEI());
            requestParams.put("androidid", PhoneUtils.getDeviceId());
            requestParams.put("oaid", mOAID);
            requestParams.put("mac", PhoneUtils.getMacFromHardware(mActivity));
            requestParams.put("os", "android");
            // Sign values come from fresh PhoneUtils calls; a null OAID is still put in the body
            // but is dropped from the sign.
            paramsList = getParamsList(false, PhoneUtils.getIMEI(), PhoneUtils.getDeviceId(), mOAID, PhoneUtils.getMacFromHardware(mActivity), "android");
        } else {
            requestParams.put("oaid", mOAID);
            requestParams.put("mac", PhoneUtils.getMacFromHardware(mActivity));
            requestParams.put("os", "android");
            paramsList = getParamsList(false, mOAID, PhoneUtils.getMacFromHardware(mActivity), "android");
        }
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.PayrecordSubmit).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    org.json.JSONObject object = null;
                    try {
                        object = new org.json.JSONObject(response.succeed());
                        LogUtils.d(object.toString());
                        UnityPlayerBridge.sendMsg(UNITY_OBJECT, "payrecordSubmit", object.toString());
                    } catch (JSONException e) {
                        UnityPlayerBridge.sendMsg(UNITY_OBJECT, "payrecordSubmit", "Json解析异常");
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "payrecordSubmit", response.failed());
                }
            }
        });
    }

    /**
     * Requests an SMS code for phone and sends the server's data, not decrypted, to LoginSendmsg.
     * An empty phone sends code "-1" with a message and makes no request.
     */
    public static void sendMsg(String phone) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(phone)) {
            JSONObject result = new JSONObject();
            result.put("code", "-1");
            result.put("data", "电话号码不能为空");
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginSendmsg", result.toJSONString());
            LogUtils.e("电话号码不能为空");
            return;
        }
        List<String> paramsList = getParamsList(false, phone);
        JSONObject requestParams = new JSONObject();
        requestParams.put("phone", phone);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.LoginSendmsg).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.e(response.succeed());
                    JSONObject object = JSON.parseObject(response.succeed());
                    // data holds a JSON string here and is parsed again before wrapping.
                    String jsonString = object.getString("data");
                    JSONObject result = new JSONObject();
                    result.put("code", "200");
                    result.put("data", JSON.parseObject(jsonString));
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginSendmsg", result.toJSONString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginSendmsg", response.failed());
                }
            }
        });
    }

    /**
     * Resolves a markid from an account and a password hash. The caller's pwdshamd5 is extended
     * with a fixed suffix and hashed again with MD5Util.getMD5String, and only that result is sent
     * and signed. The decrypted reply goes to GetMarkidByAccount, and empty input sends code "-1"
     * without a request.
     */
    public static void GetMarkidByAccount(String account, String pwdshamd5) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwdshamd5)) {
            JSONObject result = new JSONObject();
            result.put("code", "-1");
            result.put("data", "账号密码不能为空");
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetMarkidByAccount", result.toJSONString());
            LogUtils.e("账号密码不能为空");
            return;
        }
        // The caller's value never leaves this method; changing the suffix changes the value sent
        // for every password.
        String md5 = MD5Util.getMD5String(pwdshamd5 + "PASSWORD_SALT");
        List<String> paramsList = getParamsList(false, account, md5);
        JSONObject requestParams = new JSONObject();
        requestParams.put("pwdshamd5", md5);
        requestParams.put("account", account);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.GetMarkidByAccount).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject object = JSON.parseObject(response.succeed());
                    String jsonString = object.getString("data");
                    String content = MD5Util.decrypt(mGameSecret.substring(0, 8), jsonString);
                    LogUtils.d(content);
                    JSONObject result = new JSONObject();
                    result.put("code", "200");
                    result.put("data", JSON.parseObject(content));
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetMarkidByAccount", result.toJSONString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetMarkidByAccount", response.failed());
                }
            }
        });
    }

    /**
     * Resolves a markid from a phone and verification code and sends the decrypted reply, keyed by
     * the secret's first eight characters, to Getmarkidwithphone; empty input sends code "-1"
     * without a request.
     */
    public static void Getmarkidwithphone(String phone, String code) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            JSONObject result = new JSONObject();
            result.put("code", "-1");
            result.put("data", "手机号验证码不能为空");
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "Getmarkidwithphone", result.toJSONString());
            LogUtils.e("手机号验证码不能为空");
            return;
        }
        List<String> paramsList = getParamsList(false, phone, code);
        JSONObject requestParams = new JSONObject();
        requestParams.put("phone", phone);
        requestParams.put("code", code);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.Getmarkidwithphone).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject object = JSON.parseObject(response.succeed());
                    String jsonString = object.getString("data");
                    String content = MD5Util.decrypt(mGameSecret.substring(0, 8), jsonString);
                    LogUtils.d(content);
                    JSONObject result = new JSONObject();
                    result.put("code", "200");
                    result.put("data", JSON.parseObject(content));
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "Getmarkidwithphone", result.toJSONString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "Getmarkidwithphone", response.failed());
                }
            }
        });
    }

    /**
     * Resolves a markid for an account id and sends the decrypted reply to GetMarkidByOpenid; an
     * empty account sends code "-1" without a request.
     */
    public static void GetMarkidByOpenid(String account) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        if (TextUtils.isEmpty(account)) {
            JSONObject result = new JSONObject();
            result.put("code", "-1");
            result.put("data", "account不能为空");
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetMarkidByOpenid", result.toJSONString());
            LogUtils.e("account不能为空");
            return;
        }
        List<String> paramsList = getParamsList(false, account);
        JSONObject requestParams = new JSONObject();
        requestParams.put("account", account);
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.GetMarkidByOpenid).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    LogUtils.e(response.succeed());
                    JSONObject object = JSON.parseObject(response.succeed());
                    String jsonString = object.getString("data");
                    String content = MD5Util.decrypt(mGameSecret.substring(0, 8), jsonString);
                    JSONObject result = new JSONObject();
                    result.put("code", "200");
                    result.put("data", JSON.parseObject(content));
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetMarkidByOpenid", result.toJSONString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetMarkidByOpenid", response.failed());
                }
            }
        });
    }

    /**
     * Asks the server for a new account markid with an otherwise empty body and sends the
     * decrypted reply to GenerateAccountMarkid.
     */
    public static void GenerateAccountMarkid() {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            throw new NullPointerException("初始化参数有空");
        }
        // With no values and isLogin false, the signed list holds exactly four entries before
        // sorting: nonce, time, game id and secret.
        List<String> paramsList = getParamsList(false);
        JSONObject requestParams = new JSONObject();
        requestParams = getParamsJsonObject(requestParams, paramsList);
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(requestParams.toJSONString(), charset);
        SimpleBodyRequest.Api request = Kalle.post(UrlConfig.URL_ROOT + UrlConfig.GenerateAccountMarkid).body(jsonBody);
        request.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    JSONObject object = JSON.parseObject(response.succeed());
                    String jsonString = object.getString("data");
                    String content = MD5Util.decrypt(mGameSecret.substring(0, 8), jsonString);
                    LogUtils.d(content);
                    JSONObject result = new JSONObject();
                    result.put("code", "200");
                    result.put("data", JSON.parseObject(content));
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GenerateAccountMarkid", result.toJSONString());
                } else {
                    LogUtils.e(response.failed());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GenerateAccountMarkid", response.failed());
                }
            }
        });
    }

    /**
     * Shows a non-cancelable update dialog built in code, with the text on top and a row holding
     * Close and Confirm. Confirm starts DownloadUtil.downloadApk for download_url and closes the
     * dialog, and download events are only logged. A null context or an empty URL or text only
     * logs and shows nothing.
     */
    public static void update(final Activity context, String updated_content, final String download_url) {
        if (context == null) {
            LogUtils.e("activity为空");
            return;
        }
        if (TextUtils.isEmpty(download_url) || TextUtils.isEmpty(updated_content)) {
            LogUtils.e("返回的数据为空");
            return;
        }
        final Dialog dialog = new Dialog(context);
        // The back key and outside taps do not close it; only the two buttons do.
        dialog.setCancelable(false);
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setBackgroundColor(Color.parseColor("#ffffff"));
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView closeButton = new TextView(context);
        closeButton.setText("关闭");
        closeButton.setTextSize(20);
        closeButton.setTextColor(Color.parseColor("#D81B60"));
        closeButton.setBackgroundColor(Color.parseColor("#ffffff"));
        // Padding of 5 dp per side is converted to pixels for the screen density by
        // UIUtils.dip2px.
        closeButton.setPadding(UIUtils.dip2px(context, 5), UIUtils.dip2px(context, 5), UIUtils.dip2px(context, 5), UIUtils.dip2px(context, 5));
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView confirmButton = new TextView(context);
        confirmButton.setText("确定");
        confirmButton.setTextSize(20);
        confirmButton.setPadding(UIUtils.dip2px(context, 5), UIUtils.dip2px(context, 5), UIUtils.dip2px(context, 5), UIUtils.dip2px(context, 5));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.parseColor("#D81B60"));
        confirmButton.setBackgroundColor(Color.parseColor("#ffffff"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadUtil.downloadApk(context, download_url, new DownloadCallBack() {
                    @Override
                    public void onStart() {
                        LogUtils.e("Down", "start");
                    }

                    @Override
                    public void onFinish(String path) {
                        LogUtils.e("Down", "finish:" + path);
                    }

                    @Override
                    public void onException(Exception e) {
                        LogUtils.e("Down", "onException" + e.getMessage());
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.e("Down", "onCancel");
                    }

                    @Override
                    public void onEnd() {
                        LogUtils.e("Down", "onEnd");
                        // Either this call or the one after downloadApk closes the dialog,
                        // whichever runs first; the second has no further effect.
                        dialog.dismiss();
                    }

                    @Override
                    public void onProgress(int progress, long total, long max) {
                        LogUtils.e("Down", "onProgress:" + progress);
                    }
                });
                // Closes right after starting the download, without waiting for onEnd.
                dialog.dismiss();
            }
        });
        // Both buttons share one LayoutParams of 100 by 40 dp, converted to pixels.
        ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(UIUtils.dip2px(context, 100), UIUtils.dip2px(context, 40));
        buttonBar.setGravity(Gravity.CENTER);
        buttonBar.addView(closeButton, buttonParams);
        buttonBar.addView(confirmButton, buttonParams);
        ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(UIUtils.dip2px(context, 15), UIUtils.dip2px(context, 15),
                UIUtils.dip2px(context, 15), UIUtils.dip2px(context, 15));
        TextView textView = new TextView(context);
        textView.setTextSize(18);
        textView.setText(updated_content);
        textView.setTextColor(Color.parseColor("#000000"));
        layout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.addView(buttonBar, rowParams);
        // The content fills the dialog's width and wraps its height.
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    // Signs the sorted non-empty values; returns nonce, timestamp and sign.
    public static List<String> getParamsList(boolean isLogin, String... list) {
        // Request time in whole seconds, truncated to int; it fits while the seconds count stays
        // below Integer.MAX_VALUE.
        int time = (int) (System.currentTimeMillis() / 1000);
        // The nonce is the millisecond clock followed by three characters from
        // MD5Util.getRandomString, so two calls in the same millisecond still differ unless the
        // random part repeats.
        String nonce = System.currentTimeMillis() + MD5Util.getRandomString(3);
        List<String> paramsList = new ArrayList<>();
        // Caller values come first; passing none gives an empty start, and null elements are
        // allowed because the filter below removes them.
        paramsList.addAll(Arrays.asList(list));
        // Session fields are added for user-level calls, so the sign ties the request to the
        // current user id and token.
        if (isLogin) {
            paramsList.add(mUserId);
            paramsList.add(mToken);
        }
        paramsList.add(nonce);
        paramsList.add(String.valueOf(time));
        paramsList.add(mGameId);
        // The secret takes part in the sign but is not in the returned list, so it never reaches a
        // request body.
        paramsList.add(mGameSecret);
        // Removing through the iterator avoids ConcurrentModificationException; null and "" are
        // dropped so unset optional fields do not change the sign.
        for (Iterator<String> it = paramsList.iterator(); it.hasNext(); ) {
            String str = it.next();
            if (TextUtils.isEmpty(str)) {
                it.remove();
            }
        }
        // Natural String order compares UTF-16 code units: digits before upper case before lower
        // case, and "10" before "9". For example "b", "A", "9", "10" sort to "10", "9", "A", "b",
        // so the caller's argument order never matters.
        Collections.sort(paramsList);
        // The sorted values are joined with '&' by MD5Util.listToString and hashed with
        // MD5Util.MD5.
        String sign = MD5Util.MD5(MD5Util.listToString(paramsList, '&'));
        // The result has exactly three entries in fixed positions, nonce at 0, time at 1 and sign
        // at 2, which getParamsJsonObject reads by index.
        paramsList = new ArrayList<>();
        paramsList.add(nonce);
        paramsList.add(String.valueOf(time));
        paramsList.add(sign);
        return paramsList;
    }

    /**
     * Stamps requestParams with the three values from getParamsList plus gameid and returns it, or
     * a new object when null is passed. Same-named keys set by the caller are overwritten; the
     * list needs at least three entries, and a non-integer entry 1 throws NumberFormatException.
     */
    public static JSONObject getParamsJsonObject(JSONObject requestParams, List<String> signParamsList) {
        if (requestParams == null) {
            requestParams = new JSONObject();
        }
        LogUtils.e("getParamsJsonObject", "noce:" + signParamsList.get(0) + "--timestamp:" + Integer.valueOf(signParamsList.get(1)) + "---sign:" + signParamsList.get(2));
        requestParams.put("nonce", signParamsList.get(0));
        // The timestamp is parsed back to Integer so it appears as a number in the JSON body,
        // while the sign used its text form.
        requestParams.put("timestamp", Integer.valueOf(signParamsList.get(1)));
        requestParams.put("gameid", mGameId);
        requestParams.put("sign", signParamsList.get(2));
        return requestParams;
    }
}
