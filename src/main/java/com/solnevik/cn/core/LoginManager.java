/*
 * Runs QQ and WeChat login through the Tencent SDKs and reports each result through
 * UnityPlayerBridge.sendMsg as JSON, with Code "200" for success and "-1" for failure. For QQ,
 * login sets the token and openid, then a second request fetches the profile. Each QQ callback
 * finishes the activity it was given. For WeChat, this class only registers the app and sends the
 * auth request; getWXLoginSuccess and getWXLoginError are public so the reply can be reported from
 * outside. The SDK objects and ids are held in static fields, which are null until the matching
 * login has run.
 */
package com.solnevik.cn.core;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solnevik.cn.core.bean.QQUserBean;
import com.solnevik.cn.core.login.QQLoginActivity;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.core.UnityPlayerBridge;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于QQApi实现
 */
public class LoginManager {

    //需要access_token  openid
    public static Tencent mTencent;

    /**
     * Written by the login listener and read later by the profile listener.
     */
    private static String openId;

    /**
     * Replaced with a new listener on each loginWithQQ call.
     */
    public static IUiListener uiListener;


    public static IWXAPI api;
    public static String wxAppId;
    public static String wxAppSecret;

    /**
     * Null until the Runnable posted by loginWithQQ has run.
     */
    public static Tencent getTencent() {
        return mTencent;
    }

    /**
     * Null until the Runnable posted by loginWx has run.
     */
    public static IWXAPI getWxApi() {
        return api;
    }

    /**
     * The work is posted to the main looper, so the Tencent instance and listener are created
     * there. Every outcome, success or error, finishes the activity passed in.
     */
    public static void loginWithQQ(final Activity activity, final String AppId, final String AppAuthorities) {
        Handler mainHandler = new Handler(activity.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                mTencent = Tencent.createInstance(AppId, activity, AppAuthorities);
                uiListener = new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                        // Assumes the SDK completes with an org.json JSONObject.
                        JSONObject response = (JSONObject) o;

                        try {
                            String access_token = response.getString("access_token");
                            String expires_in = response.getString("expires_in");
                            openId = response.getString("openid");
                            // The token and openid are set only when all three fields are
                            // non-empty. Even if a field is missing or throws, the profile request
                            // below still runs.
                            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
                                mTencent.setAccessToken(access_token, expires_in);
                                mTencent.setOpenId(openId);
                                LogUtils.e(openId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //获取信息
                        IUiListener userInfoListener = new IUiListener() {
                            @Override
                            public void onComplete(Object object) {
                                LogUtils.e("QQ用户信息", object.toString());

                                // Uses the openId field set by the login step above.
                                getQQLoginSuccess((JSONObject) object, openId);
                                activity.finish();
                            }

                            @Override
                            public void onError(UiError uiError) {
                                getQQLoginError(uiError.errorMessage);
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                getQQLoginError("用户取消");
                                activity.finish();
                            }

                            @Override
                            public void onWarning(int i) {
                                getQQLoginError("onWarning:" + i);
                                activity.finish();
                            }
                        };
                        UserInfo userInfo = new UserInfo(activity, mTencent.getQQToken());
                        userInfo.getUserInfo(userInfoListener);

                    }

                    @Override
                    public void onError(UiError uiError) {
                        LogUtils.e(uiError.errorMessage + "---" + uiError.errorDetail);
                        getQQLoginError(uiError.errorMessage);

                        activity.finish();
                    }

                    @Override
                    public void onCancel() {
                        getQQLoginError("用户取消");
                        activity.finish();
                    }

                    @Override
                    public void onWarning(int i) {
                        getQQLoginError("onWarning:" + i);
                        activity.finish();
                    }
                };

                // Both branches end in login. An existing session is logged out first so that a
                // fresh auth always runs.
                if (!mTencent.isSessionValid()) {//如果QQ没登陆
                    mTencent.login(activity, "all", uiListener);
                } else {//如果QQ登陆了
                    mTencent.logout(activity);
                    mTencent.login(activity, "all", uiListener);
                }
            }
        });
    }

    public static void logOutQQ(Activity activity) {
        if (mTencent != null) {
            mTencent.logout(activity);
        }
    }

    public static void loginQQ(Activity activity, String AppId) {
        QQLoginActivity.jump(activity, AppId);
    }

    /**
     * The id and secret are stored in static fields after registerApp, for use once the auth reply
     * comes back. The request asks for the snsapi_userinfo scope.
     */
    public static void loginWx(final Activity activity, final String AppId, final String WxAppSecret) {

        Handler mainHandler = new Handler(activity.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                api = WXAPIFactory.createWXAPI(activity, AppId, true);
                api.registerApp(AppId);
                wxAppSecret = WxAppSecret;
                wxAppId = AppId;
                //获取信息
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "SolneVikGames";
                api.sendReq(req);
            }
        });
    }

    /**
     * Code is sent as the string "-1", not a number.
     */
    private static void getQQLoginError(String msg) {

        JSONObject object = new JSONObject();
        try {
            object.put("Code", "-1");
            object.put("Msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(object.toString());
        UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT, "loginUseQQComplete", object.toString());
    }

    /**
     * Maps the QQ profile's nickname and figureurl_qq_1 into the shared result shape; UserEmail is
     * always empty.
     */
    private static void getQQLoginSuccess(JSONObject jsonObject, String openId) {
        QQUserBean qqUser = JSON.parseObject(jsonObject.toString(), QQUserBean.class);
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", openId);
            object.put("UserName", qqUser.getNickname());
            object.put("UserEmail", "");
            object.put("PictureURL", qqUser.getFigureurl_qq_1());
            object.put("Code", "200");
            object.put("Msg", "QQ用户信息获取成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(object.toString());
        UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT, "loginUseQQComplete", object.toString());
    }

    public static void getWXLoginError(String msg) {
        JSONObject object = new JSONObject();

        try {
            object.put("Code", "-1");
            object.put("Msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(object.toString());
        UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT, "loginUseWxComplete", object.toString());
    }

    public static void getWXLoginSuccess(JSONObject json) {
        JSONObject object = new JSONObject();
        try {
            // org.json getString throws when a key is missing, so any missing field sends the
            // error message instead.
            String headimgurl = json.getString("headimgurl");
            String nickname = json.getString("nickname");
            String unionid = json.getString("unionid");
            if (!TextUtils.isEmpty(nickname)) {
                // Re-reads the nickname's characters as ISO-8859-1 bytes and decodes them as
                // UTF-8. For example, "Ã©" becomes "é", which restores UTF-8 text that had been
                // read as Latin-1.
                nickname = new String(nickname.getBytes("ISO-8859-1"), "UTF-8");
            }
            object.put("UserID", unionid);
            object.put("UserName", nickname);
            object.put("UserEmail", "");
            object.put("PictureURL", headimgurl);
            object.put("Code", "200");
            object.put("Msg", "微信用户信息获取成功");

            // Sent only if every step above succeeded, so each call sends exactly one success or
            // one error message.
            UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT, "loginUseWxComplete", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            getWXLoginError(e.getLocalizedMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            getWXLoginError(e.getLocalizedMessage());
        }

        // Also runs after an error, so it may log a partly filled object.
        LogUtils.d(object.toString());


    }
}
