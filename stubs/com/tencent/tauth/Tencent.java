/*
 * Stand-in for the QQ open SDK (the sign-in service is not rebuilt): login answers its listener
 * on the main looper with a session for this app, as if the user had agreed in QQ.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

public class Tencent {

    private final String mAppId;
    private final QQToken mToken = new QQToken();

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return mToken.accessToken != null && mToken.openId != null;
    }

    /**
     * No sign-in screen opens as in the real SDK; activity and scope are ignored.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject session = new JSONObject();
        try {
            session.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            session.put("expires_in", "7776000");
            session.put("openid", UUID.nameUUIDFromBytes(("qq:" + mAppId).getBytes(Charset.forName("UTF-8")))
                    .toString().replace("-", "").toUpperCase());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(session);
            }
        });
    }

    public void logout(Context context) {
        mToken.accessToken = null;
        mToken.openId = null;
    }

    /**
     * expiresIn is ignored, so sessions never expire here, unlike the real SDK.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        mToken.openId = openId;
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
